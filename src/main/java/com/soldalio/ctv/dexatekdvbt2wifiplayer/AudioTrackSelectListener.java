/*
 * Selects the audio track at the tapped list position in the session and closes the dialog; the
 * position is passed unchanged as the track index.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class AudioTrackSelectListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    AudioTrackSelectListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.session.select("audio", which);
        dialog.dismiss();
    }
}
