/*
 * When clicked, opens the restore-default dialog on the activity, then dismisses the activity's
 * more-menu popup window.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class CloseDialogListener implements View.OnClickListener {
    final MainActivity activity;
    CloseDialogListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onClick(View v){
        activity.showRestoreDefaultDialog();
        activity.moreMenuWindow.dismiss();
    }
}
