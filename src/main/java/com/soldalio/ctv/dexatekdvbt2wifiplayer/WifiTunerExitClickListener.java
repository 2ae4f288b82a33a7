/*
 * On click, marks the application as exiting through SysApplication.setExiting(true), then
 * finishes the Wi-Fi tuner connect screen.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class WifiTunerExitClickListener implements View.OnClickListener {
    final WifiTunerConnectActivity activity;

    WifiTunerExitClickListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View paramView) {
        ((SysApplication)activity.getApplication()).setExiting(true);
        activity.finish();
    }
}
