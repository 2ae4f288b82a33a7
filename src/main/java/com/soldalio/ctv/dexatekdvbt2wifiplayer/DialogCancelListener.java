/*
 * When the activity's alert dialog is cancelled, clears the alertDialog field and redraws the
 * current page from pageState. If a password change is pending, it then replays a click on the
 * reset-password button.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;
    DialogCancelListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Once the field is cleared, this check makes any further cancel do nothing.
        if (activity.alertDialog != null) {
            activity.alertDialog = null;
            MainActivity.showPage(activity, activity.pageState);
            if (activity.pendingPasswordChange && activity.resetPasswordButton != null) activity.resetPasswordButton.performClick();
        }
    }
}
