/*
 * Applies a choice from the subtitle list dialog and closes the dialog in every case.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class SubtitleSelectListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    SubtitleSelectListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Entry 0 turns subtitles off; the rest map to subtitle index which - 1
        if (which == 0) {
            this.activity.disableSubtitle();
        } else {
            // e.g. entry 2 enables subtitle 1.
            this.activity.enableSubtitle(which - 1);
        }
        dialog.dismiss();
    }
}
