/*
 * On click, opens Wi-Fi settings through the connect activity, which is the same action the retry
 * listener takes.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class WifiTunerRefreshClickListener implements View.OnClickListener {
    final WifiTunerConnectActivity activity;

    WifiTunerRefreshClickListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View paramView) {
        activity.openWifiSettings();
    }
}
