package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class TimeTextUpdater implements Runnable {
    final ClockTicker clockTicker;

    TimeTextUpdater(ClockTicker clockticker) {
        clockTicker = clockticker;
    }

    /**
     * Shows whatever elapsedTimeText holds when this runs, which may be newer than when it was
     * posted.
     */
    public void run() {
        clockTicker.activity.elapsedTimeView.setText(clockTicker.activity.elapsedTimeText);
    }
}
