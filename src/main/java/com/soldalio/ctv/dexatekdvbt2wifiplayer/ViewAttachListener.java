package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * The control bar hides the navigation bar once it hides itself. The touch that brings the
 * navigation bar back never reaches the activity, so it shows the control bar from here.
 */
class ViewAttachListener implements View.OnSystemUiVisibilityChangeListener {
    final PlaybackActivity activity;

    ViewAttachListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            this.activity.showControls();
        }
    }
}
