package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * The record button of live TV, the play/pause button of a file: a playing file pauses, a paused
 * one resumes and a closed one (at its end) is opened and played again.
 */
class RecPlayClickListener implements View.OnClickListener {
    final PlaybackActivity activity;

    RecPlayClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.scheduleControlsHide();
        if (this.activity.isLive) {
            this.activity.toggleRecording();
            return;
        }
        switch (this.activity.playStatus) {
            case 0:
                this.activity.session.pause();
                this.activity.playStatus = 1;
                this.activity.playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
                break;
            case 1:
                this.activity.resumeIfPaused();
                break;
            case 2:
                this.activity.openFile();
                break;
            default:
                break;
        }
    }
}
