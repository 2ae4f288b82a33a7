/*
 * Dialog click callback whose onClick body is empty, so a press takes no action on the activity it
 * holds.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    EmptyClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
