package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Dialog;
import android.view.View;

/**
 * Setup menu item: opens the dialog that chooses the subtitle.
 */
class SubtitleClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    SubtitleClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(View view) {
        // No dialog without a session.
        Dialog dialog = this.activity.createSubtitleDialog();
        if (dialog != null) {
            dialog.show();
        }
    }
}
