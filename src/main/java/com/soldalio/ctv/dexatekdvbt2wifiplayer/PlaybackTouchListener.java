/*
 * Keeps the control bar from auto-hiding while a finger is down or moving and re-arms the hide
 * timer once the touch lifts.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.MotionEvent;
import android.view.View;

class PlaybackTouchListener implements View.OnTouchListener {
    final PlaybackActivity activity;

    PlaybackTouchListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Down (0) and move (2) keep the controls shown. Up (1) restarts the hide timer.
        if (ev.getActionMasked() == 0 && this.activity.playControl != null) {
            this.activity.playControl.cancelAutoHide();
        }
        if (ev.getActionMasked() == 2 && this.activity.playControl != null) {
            this.activity.playControl.cancelAutoHide();
        }
        if (ev.getActionMasked() == 1) {
            this.activity.scheduleControlsHide();
        }
        // Returning false leaves the event to the view's own handling as well.
        return false;
    }
}
