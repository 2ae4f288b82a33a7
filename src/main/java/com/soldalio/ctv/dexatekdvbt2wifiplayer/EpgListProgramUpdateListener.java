/*
 * Counts each program update in pendingTick. Unless onProgramUpdate reports true, it re-arms a
 * ten-second code 6, so the channel list refresh only runs after updates have stopped for ten
 * seconds.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;

class EpgListProgramUpdateListener
implements ProgramUpdateListener {
    final EpgListActivity activity;

    EpgListProgramUpdateListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onProgramUpdate() {
        this.activity.pendingTick++;
        if (this.activity.uiHandler.hasMessages(6)) {
            this.activity.uiHandler.removeMessages(6);
        }
        if (!this.activity.onProgramUpdate()) {
            this.activity.uiHandler.sendEmptyMessageDelayed(6, 10000L);
            Log.i("EpgListActivity", "=======onProgramUpdate=======================");
        }
    }
}
