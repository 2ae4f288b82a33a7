/*
 * Dialog click listener whose onClick does nothing; the activity it stores is never read here.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final WifiTunerConnectActivity activity;

    EmptyDialogClickListener(WifiTunerConnectActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
