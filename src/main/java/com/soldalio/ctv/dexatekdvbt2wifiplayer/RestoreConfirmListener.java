/*
 * Hands the restore-defaults dialog's confirm click to the main activity, which restores the
 * default scan.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

/**
 * Restore button of the restore-defaults dialog.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    RestoreConfirmListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button arguments are unused, so any click routed here restores.
        activity.restoreDefaultScan();
    }
}
