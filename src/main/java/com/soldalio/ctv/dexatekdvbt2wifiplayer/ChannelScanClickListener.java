/*
 * Passes each click straight to the scan activity's onStopClick and keeps only the activity it was
 * built with.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ChannelScanClickListener
    implements android.view.View.OnClickListener
{

    ChannelScanClickListener(ChannelScanActivity channelscanactivity)
    {
        activity = channelscanactivity;
    }

    public void onClick(View view)
    {
        activity.onStopClick();
    }

    final ChannelScanActivity activity;
}
