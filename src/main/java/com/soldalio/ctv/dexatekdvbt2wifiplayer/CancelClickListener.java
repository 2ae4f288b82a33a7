/*
 * Closes the event list activity it was built with, by calling its finish method when the attached
 * view is clicked.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class CancelClickListener
implements View.OnClickListener {
    final EpgListActivity activity;

    CancelClickListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
