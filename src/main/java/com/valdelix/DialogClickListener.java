/*
 * Supplies a dialog button listener that does nothing when clicked.
 */
package com.valdelix;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
