/*
 * Closes the event info dialog and the extended guide, then broadcasts a
 * com.soldalio.playcurrentservice intent so that any receiver registered for that action can
 * react.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

class PlayCurrentServiceClickListener
implements View.OnClickListener {
    final EpgActivityEx activity;

    PlayCurrentServiceClickListener(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void onClick(View view) {
        this.activity.eventInfoDialog.dismiss();
        this.activity.finish();
        Intent intent = new Intent("com.soldalio.playcurrentservice");
        this.activity.sendBroadcast(intent);
    }
}
