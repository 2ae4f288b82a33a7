/*
 * On each program update, shows the progress bar after 100 ms and debounces the event reload. Any
 * pending code 11 is dropped and a new one is posted dayIndex seconds later, so a burst of updates
 * yields a single reload.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;

class EpgActivityProgramUpdateListener
implements ProgramUpdateListener {
    final EpgActivityEx activity;

    EpgActivityProgramUpdateListener(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void onProgramUpdate() {
        this.activity.uiHandler.sendEmptyMessageDelayed(2, 100L);
        if (this.activity.uiHandler.hasMessages(11)) {
            this.activity.uiHandler.removeMessages(11);
        }
        // With dayIndex 3, the reload fires 3000 ms after the last update in the burst.
        this.activity.uiHandler.sendEmptyMessageDelayed(11, (long)(1000 * this.activity.dayIndex));
        Log.i("EpgActivityEx", "=======onProgramUpdate=======================, check interval is " + this.activity.dayIndex + " (s)");
    }
}
