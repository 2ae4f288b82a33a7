package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class WifiScanClickListener implements View.OnClickListener {
    final WifiTunerConnectActivity activity;

    WifiScanClickListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    /**
     * Row 1's operation, shown while Wi-Fi is off: turns Wi-Fi on (the scan follows once it is on).
     */
    public void onClick(View paramView) {
        activity.wifiChecker.enableWifi();
    }
}
