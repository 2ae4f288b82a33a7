package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The "open Wi-Fi settings" reminder of the Wi-Fi tuner page: opens the system Wi-Fi settings.
 */
class RemindClickListener implements View.OnClickListener {
    final InsertTunerActivity activity;

    RemindClickListener(InsertTunerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View paramView) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
