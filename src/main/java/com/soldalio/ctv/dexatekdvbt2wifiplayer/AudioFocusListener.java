package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.media.AudioManager;
import android.util.Log;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final PlaybackActivity activity;

    AudioFocusListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Once the player is closed, every focus change is ignored.
        if (!this.activity.isClosed) {
            // -2 is a transient loss and mutes playback. Ducking (-3) and other values are
            // ignored.
            if (focusChange == -2) {
                Log.d("PlaybackActivity", "Pause playback.");
                this.activity.playControl.setMute(true, false);
            } else if (focusChange == 1) {
                Log.d("PlaybackActivity", "Resume playback.");
                // On gain, the saved mute state is re-applied rather than the sound being
                // forced on.
                this.activity.playControl.setMute(this.activity.playControl.isMuted(), false);
            } else if (focusChange == -1) {
                // -1 is a permanent loss, so playback stops.
                Log.d("PlaybackActivity", "Lose audio focus, stop playback.");
                this.activity.suspendPlayback();
            }
        }
    }
}
