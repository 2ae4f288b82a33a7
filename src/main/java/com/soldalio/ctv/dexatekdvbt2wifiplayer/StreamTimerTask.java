/*
 * Posts code 2 from a timer thread to the event list's UI handler, which repositions the
 * current-time marker; nothing is sent while the handler is null.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Message;

import java.util.TimerTask;

class StreamTimerTask
extends TimerTask {
    final EpgListActivity activity;

    StreamTimerTask(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 2;
        if (this.activity.uiHandler != null) {
            this.activity.uiHandler.sendMessage(message);
        }
    }
}
