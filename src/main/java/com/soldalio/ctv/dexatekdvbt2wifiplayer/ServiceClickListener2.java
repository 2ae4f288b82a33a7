package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * Click handler for one row of the service list; switches playback to the service at that row.
 */
class ServiceClickListener2 implements View.OnClickListener {
    final int position;
    final ServiceSelectListener holder;

    ServiceClickListener2(ServiceSelectListener holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View showControlView) {
        holder.activity.resetHideTimer();
        int newPos = position;
        // A null list makes the click do nothing. An out-of-range row falls back to service 0.
        ArrayList channelSet = holder.activity.prefs.getChannelList(104);
        if (channelSet != null) {
            if (position < 0 || position >= channelSet.size()) {
                newPos = 0;
            }
            // Switches only to a different service, only in play states 3 or 4, and only when at
            // least one service exists.
            if (newPos != holder.activity.currentServicePos && (holder.activity.playState == 3 || holder.activity.playState == 4) && holder.activity.serviceCount > 0) {
                holder.activity.stopSession();
                holder.activity.currentServicePos = newPos;
                holder.activity.refreshChannelTitle();
                Log.d("PlaybackActivity", "mCurrServicePos=" + holder.activity.currentServicePos);
                // Playback restarts 500 ms after the session is stopped.
                PlaybackActivity.startPlayDelayed(holder.activity, 500);
            }
        }
    }
}
