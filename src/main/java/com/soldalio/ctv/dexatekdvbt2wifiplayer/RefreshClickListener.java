package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class RefreshClickListener
implements View.OnClickListener {
    final EpgActivityEx activity;

    RefreshClickListener(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void onClick(View view) {
        // A manual refresh goes back to the present event.
        this.activity.showPresentEvent();
    }
}
