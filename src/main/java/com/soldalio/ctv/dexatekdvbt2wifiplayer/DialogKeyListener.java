/*
 * Key listener for the parental unlock dialog that returns false for every key, so each key event
 * is left to the dialog's own handling.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final PlaybackHandler handler;

    DialogKeyListener(PlaybackHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4 && event.getRepeatCount() == 0 && event.getAction() == 0) {
        }
        return false;
    }
}
