/*
 * OK handler for the parental unlock dialog: compares the typed text exactly with the stored
 * parental password and, on a match, clears the session's parental age and content limits, marks
 * the store unlocked and posts 26 to close the dialog; any mismatch posts 33, which closes the
 * dialog and shows the parental error.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class PasswordDialogClickListener implements DialogInterface.OnClickListener {
    final View dialogView;
    final PlaybackHandler handler;

    PasswordDialogClickListener(PlaybackHandler handler, View layout) {
        this.handler = handler;
        this.dialogView = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String password = ParentalPasswordStore.getInstance().getPassword(this.handler.activity);
        if (((EditText) this.dialogView.findViewById(R.id.editTextInputPassword)).getText().toString().compareTo(password) == 0) {
            this.handler.activity.session.setValue("parentalage", 0);
            this.handler.activity.session.setString("parentalcontent", "none");
            ParentalPasswordStore.getInstance().setUnlocked(this.handler.activity, true);
            this.handler.activity.playbackHandler.sendEmptyMessage(26);
            return;
        }
        this.handler.activity.playbackHandler.sendEmptyMessage(33);
    }
}
