package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

/**
 * Cancel button of the restore-defaults dialog. The dialog dismisses itself.
 */
class RestoreCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    RestoreCancelListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
