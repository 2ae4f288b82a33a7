/*
 * On a touch, marks the application as exiting and finishes the Wi-Fi tuner connect screen.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.MotionEvent;
import android.view.View;

class WifiTunerTouchListener implements View.OnTouchListener {
    final WifiTunerConnectActivity activity;

    WifiTunerTouchListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        ((SysApplication)activity.getApplication()).setExiting(true);
        activity.finish();
        // Returning false leaves the touch event unconsumed, so the view's own handling still sees
        // it.
        return false;
    }
}
