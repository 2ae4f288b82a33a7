/*
 * Dialog click callback with an empty onClick body; a click changes no field of the activity it
 * stores.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    NoopClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
