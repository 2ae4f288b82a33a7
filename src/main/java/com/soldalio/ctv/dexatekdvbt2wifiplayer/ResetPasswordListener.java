package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Change-password button of the parental page: a dialog asks for the current password (the
 * enter-password view) and the new one twice (the set-password view). Its OK button changes the
 * password and shows the result's tip; while the change has not succeeded, closing the tip opens
 * the dialog again (DialogCancelListener).
 */
class ResetPasswordListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final MainActivity activity;
    View dialogView;
    ResetPasswordListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onClick(View v) {
        activity.pendingPasswordChange = true;
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(inflater.inflate(R.layout.input_parental_ctrl_password, view, false));
        view.addView(inflater.inflate(R.layout.setup_parental_ctrl_password, view, false));
        dialogView = view;
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.str_title_setup_parental_control_password)
                .setView(view)
                .setPositiveButton(R.string.str_ok, this)
                .create().show();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PasswordResult result = ParentalPasswordStore.getInstance().changePassword(activity,
                text(R.id.editTextInputPassword), text(R.id.editTextNewPassword),
                text(R.id.editTextConfirmPassword));
        activity.passwordNeedsInput = false;
        MainActivity.showPasswordResult(activity, result == PasswordResult.PASSWORD_OK, result);
    }
    private String text(int id) {
        return ((EditText) dialogView.findViewById(id)).getText().toString();
    }
}
