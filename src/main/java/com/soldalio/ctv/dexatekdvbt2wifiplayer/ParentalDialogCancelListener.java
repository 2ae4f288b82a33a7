/*
 * When a dialog is cancelled, posts message 25, whose handler case shows the parental unlock
 * dialog only when currentDialog is null.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class ParentalDialogCancelListener implements DialogInterface.OnCancelListener {
    final PlaybackActivity activity;

    ParentalDialogCancelListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.playbackHandler.sendEmptyMessage(25);
    }
}
