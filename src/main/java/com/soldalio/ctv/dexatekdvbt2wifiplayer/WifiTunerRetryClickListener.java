/*
 * On click, opens Wi-Fi settings through the connect activity, which is the same action the
 * refresh listener takes.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class WifiTunerRetryClickListener implements View.OnClickListener {
    final WifiTunerConnectActivity activity;

    WifiTunerRetryClickListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View paramView) {
        activity.openWifiSettings();
    }
}
