/*
 * Opens the scan preparation screen from the welcome screen on click, with one launch flag added
 * to the intent. The welcome activity is not finished here, so it stays below the new screen.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

class ScanPrepareClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    ScanPrepareClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View paramView) {
        Intent intent = new Intent();
        intent.addFlags(0x00040000);
        intent.setClass(activity, ScanPrepareActivity.class);
        activity.startActivity(intent);

    }
}
