package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * The Back button of the channel scan: stops a running scan, stores what was found and leaves, as
 * the Back key does.
 */
class ChannelStore implements View.OnClickListener {
    final ChannelScanActivity activity;

    ChannelStore(ChannelScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopScanOnBack();
        activity.finish();
    }
}
