package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class AudioModeSelectListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    AudioModeSelectListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Applies the mode to the session and persists it. The position indexes audioChannelNames.
        this.activity.session.setString("audiomode", this.activity.audioChannelNames[which]);
        PrefsManager.saveAudioMode(this.activity, this.activity.audioChannelNames[which]);
        dialog.dismiss();
    }
}
