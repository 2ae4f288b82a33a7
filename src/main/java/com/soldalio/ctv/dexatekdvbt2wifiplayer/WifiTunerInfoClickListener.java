/*
 * On each click, shows the activity's dialog with the Wi-Fi tuner info title and the second info
 * message, both read through PrefsManager.getString.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class WifiTunerInfoClickListener implements View.OnClickListener {
    final WifiTunerConnectActivity activity;

    WifiTunerInfoClickListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) { activity.showDialog(PrefsManager.getString(activity,
                R.string.str_wifituner_info_title), PrefsManager.getString(activity, R.string.str_wifituner_info_msg2));
    }
}
