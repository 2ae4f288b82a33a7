package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.MotionEvent;
import android.view.View;

/**
 * The "local mode" link: marks the app as exiting the tuner check and closes this screen, so
 * MainActivity goes on without a tuner. Returning false leaves the event unconsumed.
 */
class LocalModeTouchListener implements View.OnTouchListener {
    final InsertTunerActivity activity;

    LocalModeTouchListener(InsertTunerActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        ((SysApplication) activity.getApplication()).setExiting(true);
        activity.finish();
        return false;
    }
}
