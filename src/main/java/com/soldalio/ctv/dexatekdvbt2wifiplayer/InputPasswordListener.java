package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * OK button of the enter-password dialog: the right password opens the parental page, a wrong one
 * shows the "incorrect password" tip, after which the dialog comes back.
 */
class InputPasswordListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final View dialogView;
    InputPasswordListener(MainActivity parentActivity, View dialogView) {
        activity = parentActivity;
        this.dialogView = dialogView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = ((EditText) dialogView.findViewById(R.id.editTextInputPassword)).getText().toString();
        if (password.equals(ParentalPasswordStore.getInstance().getPassword(activity))) {
            activity.passwordNeedsInput = false;
            MainActivity.showPage(activity, activity.pageState);
        } else {
            MainActivity.showPasswordResult(activity, false, PasswordResult.PASSWORD_BLOCKED);
        }
    }
}
