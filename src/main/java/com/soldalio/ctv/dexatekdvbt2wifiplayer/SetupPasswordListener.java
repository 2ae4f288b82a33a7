package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * OK button of the set-password dialog (no password saved yet): the new password and its
 * confirmation are checked and saved by the store's change rule. On success the parental page
 * opens without asking for the password once the tip is closed.
 */
class SetupPasswordListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final View dialogView;
    SetupPasswordListener(MainActivity parentActivity, View dialogView) {
        activity = parentActivity;
        this.dialogView = dialogView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ParentalPasswordStore store = ParentalPasswordStore.getInstance();
        String password = ((EditText) dialogView.findViewById(R.id.editTextNewPassword)).getText().toString();
        String confirm = ((EditText) dialogView.findViewById(R.id.editTextConfirmPassword)).getText().toString();
        PasswordResult result = store.changePassword(activity, store.getPassword(activity), password, confirm);
        if (result == PasswordResult.PASSWORD_OK) {
            activity.passwordNeedsInput = false;
        }
        MainActivity.showPasswordResult(activity, result == PasswordResult.PASSWORD_OK, result);
    }
}
