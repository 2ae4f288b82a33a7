/*
 * Applies a codec mode picked in a dialog: it stops the session according to playStatus, writes
 * the mode to the session and prefs, hides and reshows the surface and shows the control bar.
 * Picking the mode already stored leaves the dialog open and changes nothing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

class VideoCodecModeListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    VideoCodecModeListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The option is mapped to its mode before comparing with the stored mode, so option 1
        // matches a stored 2 and any other option a stored 0.
        if (this.activity.prefs.getVideoCodecMode(this.activity) != (which == 1 ? 2 : 0)) {
            // In playStatus 3 an active recording is stopped first and status becomes 4; in 0 or 1
            // the position is saved for case 32 to restore and status becomes 2; other statuses
            // skip the stop.
            if (this.activity.playStatus == 3) {
                if (this.activity.isRecording) {
                    this.activity.toggleRecording();
                }
                this.activity.session.stop();
                this.activity.playStatus = 4;
            } else if (this.activity.playStatus == 0 || this.activity.playStatus == 1) {
                this.activity.savedPosition = this.activity.session.getValue("position").intValue();
                this.activity.session.stop();
                this.activity.playStatus = 2;
            }
            // Option 1 selects codec mode 2, any other option mode 0
            int codecMode = 0;
            if (which == 1) {
                codecMode = 2;
            }
            this.activity.session.setValue("videocodecmode", codecMode);
            Log.i("PlaybackActivity", "set video codec mode to " + codecMode + " (HW2 == 2)");
            this.activity.prefs.setCodecMode(this.activity, codecMode);
            this.activity.surfaceView.setVisibility(View.INVISIBLE);
            this.activity.surfaceView.setVisibility(View.VISIBLE);
            this.activity.showControlBar(0);
            dialog.dismiss();
        }
    }
}
