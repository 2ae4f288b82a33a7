package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Dialog;
import android.view.View;

/**
 * Setup menu item: opens the dialog that chooses the audio channel (stereo, left, right).
 */
class AchsClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    AchsClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(View view) {
        // No dialog without a session.
        Dialog dialog = this.activity.createAchsDialog();
        if (dialog != null) {
            dialog.show();
        }
    }
}
