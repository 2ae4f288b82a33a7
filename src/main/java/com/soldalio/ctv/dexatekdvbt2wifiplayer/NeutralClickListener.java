/*
 * Dialog click callback that keeps an activity reference yet does nothing in onClick, whichever
 * button index arrives.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {
    final PlaybackActivity activity;

    NeutralClickListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
