/*
 * Click handler for one channel list entry: it restarts the controls' hide timer and, when
 * playStatus is 3 or 4 and services exist, closes the current file, moves servicePosition to the
 * clicked entry, refreshes the title and shows the control bar.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class PlayerServiceClickListener implements View.OnClickListener {
    final int position;
    final ServiceSelectListener holder;

    PlayerServiceClickListener(ServiceSelectListener holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View showControlView) {
        holder.activity.scheduleControlsHide();
        int newPos = position;
        ArrayList channelSet = holder.activity.prefs.getChannelList(104);
        if (channelSet != null) {
            // Out-of-range positions fall back to entry 0, e.g. position 7 in a 5-entry list
            // selects 0; a null list does nothing.
            if (position < 0 || position >= channelSet.size()) {
                newPos = 0;
            }
            // Clicking the entry already at servicePosition does nothing beyond the hide timer.
            if (newPos != holder.activity.servicePosition && (holder.activity.playStatus == 3 || holder.activity.playStatus == 4) && holder.activity.serviceCount > 0) {
                holder.activity.closeFile();
                holder.activity.servicePosition = newPos;
                holder.activity.updateChannelTitle();
                Log.d("PlaybackActivity", "mCurrServicePos=" + holder.activity.servicePosition);
                holder.activity.showControlBar(500);
            }
        }
    }
}
