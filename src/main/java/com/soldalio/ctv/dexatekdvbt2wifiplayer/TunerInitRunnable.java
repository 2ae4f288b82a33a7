package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class TunerInitRunnable implements Runnable {
    final TunerInitialActivity activity;

    TunerInitRunnable(TunerInitialActivity activity) {
        this.activity = activity;
    }

    /**
     * Exceptions from initTuner are printed and swallowed, so the posting thread keeps
     * running.
     */
    public void run() {
        try {
            activity.initTuner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
