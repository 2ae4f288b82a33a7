package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * The player keeps it as individualClickListener but attaches it to no view; a click would only
 * keep the control bar up.
 */
class IndividualClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    IndividualClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.scheduleControlsHide();
    }
}
