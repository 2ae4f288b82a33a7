package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class TunerInitRunnable implements Runnable {
    final TunerInitialActivity activity;

    TunerInitRunnable(TunerInitialActivity activity) {
        this.activity = activity;
    }

    /**
     * Exceptions from onProgramUpdate are printed and swallowed, so the posting thread keeps
     * running.
     */
    public void run() {
        try {
            activity.onProgramUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
