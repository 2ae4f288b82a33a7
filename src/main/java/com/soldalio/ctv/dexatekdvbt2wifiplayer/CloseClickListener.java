/*
 * Finishes the extended guide activity whenever the view it is attached to is clicked.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class CloseClickListener
implements View.OnClickListener {
    final EpgActivityEx activity;

    CloseClickListener(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
