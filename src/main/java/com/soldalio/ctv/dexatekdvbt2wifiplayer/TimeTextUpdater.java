package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class TimeTextUpdater implements Runnable {
    final ClockTicker clockTicker;

    TimeTextUpdater(ClockTicker clockticker) {
        clockTicker = clockticker;
    }

    /**
     * Shows whatever recTimeText holds when this runs, which may be newer than when it was
     * posted.
     */
    public void run() {
        clockTicker.activity.recTimeDisplay.setText(clockTicker.activity.recTimeText);
    }
}
