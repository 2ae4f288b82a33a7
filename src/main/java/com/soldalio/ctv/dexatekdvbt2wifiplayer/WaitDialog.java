package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Busy dialog that MainActivity dismisses when the tuner initialisation ends.
 */
class WaitDialog extends ProgressDialog {
    WaitDialog(Context context) {
        super(context);
    }
}
