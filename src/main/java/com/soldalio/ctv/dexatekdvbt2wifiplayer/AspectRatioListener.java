package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class AspectRatioListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    AspectRatioListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored battery mode is the position plus one, e.g. entry 0 is stored as 1. Choosing
        // the current mode leaves the dialog open.
        if (this.activity.prefs.getBatteryMode(this.activity) != which + 1) {
            this.activity.prefs.setBatteryMode(this.activity, which + 1);
            if (this.activity.playControl != null) {
                this.activity.playControl.setBatteryVisibility(this.activity.prefs.getBatteryMode(this.activity));
            }
            dialog.dismiss();
        }
    }
}
