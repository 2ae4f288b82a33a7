package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

/**
 * Ignore button of the decoder error dialog. The dialog dismisses itself.
 */
class DecoderIgnoreListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    DecoderIgnoreListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
