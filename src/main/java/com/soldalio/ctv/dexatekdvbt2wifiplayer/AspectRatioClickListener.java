/*
 * Toggles the aspect ratio on each click: from mode 1 it saves 2 when the device aspect setting is
 * 0 and 0 otherwise. From any other mode it saves 1, then it updates the button image.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class AspectRatioClickListener implements android.view.View.OnClickListener {
    final PlaybackActivity activity;

    AspectRatioClickListener(PlaybackActivity playbackactivity) {
        activity = playbackactivity;
    }

    public void onClick(View view) {
        activity.scheduleControlsHide();
        if (1 == activity.getAspectRatioMode()) {
            if (DeviceConfig.getAspectSetting() == 0) {
                activity.saveAspectRatio(2);
            } else {
                activity.saveAspectRatio(0);
            }
            activity.playControl.setButtonBackground(R.id.btn_tc_disp, R.drawable.btn_disp_lettbox);
        } else {
            activity.saveAspectRatio(1);
            activity.playControl.setButtonBackground(R.id.btn_tc_disp, R.drawable.btn_disp_stretch);
        }
        // Runs after the save so the layout uses the newly stored mode.
        activity.layoutSurface();
    }
}
