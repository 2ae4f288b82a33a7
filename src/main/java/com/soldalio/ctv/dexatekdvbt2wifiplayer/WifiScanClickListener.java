package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class WifiScanClickListener implements View.OnClickListener {
    final WifiTunerConnectActivity activity;

    WifiScanClickListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a network scan through wifiChecker on each click.
     */
    public void onClick(View paramView) {
        activity.wifiChecker.startScan();
    }
}
