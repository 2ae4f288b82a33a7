/*
 * Runs on the Timer thread once per second and only posts code 5 to the UI handler, where the scan
 * progress advances.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import java.util.TimerTask;

class ProgressTimerTask
extends TimerTask {
    final EpgListHandler handler;

    ProgressTimerTask(EpgListHandler epgListHandler) {
        this.handler = epgListHandler;
    }

    @Override
    public void run() {
        this.handler.activity.uiHandler.sendEmptyMessage(5);
    }
}
