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
        // When audio focus is disabled, every focus change is ignored.
        if (!this.activity.audioFocusDisabled) {
            // -2 is a transient loss and pauses playback. Ducking (-3) and other values are
            // ignored.
            if (focusChange == -2) {
                Log.d("PlaybackActivity", "Pause playback.");
                this.activity.controls.setPaused(true, false);
            } else if (focusChange == 1) {
                Log.d("PlaybackActivity", "Resume playback.");
                // On gain, the current paused state is re-applied rather than playback being
                // forced to resume.
                this.activity.controls.setPaused(this.activity.controls.isPaused(), false);
            } else if (focusChange == -1) {
                // -1 is a permanent loss, so playback stops.
                Log.d("PlaybackActivity", "Lose audio focus, stop playback.");
                this.activity.stopPlayback();
            }
        }
    }
}
