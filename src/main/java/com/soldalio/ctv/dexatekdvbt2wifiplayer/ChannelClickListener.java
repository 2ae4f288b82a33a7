/*
 * Highlights the tapped channel on the event list screen. It resets the previously selected
 * channel view and row to the plain background, paints the tapped view blue, and stores the tapped
 * view's id as the new selectedIndex, which also indexes channelRows.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.graphics.Color;
import android.view.View;

class ChannelClickListener
implements View.OnClickListener {
    final EpgListActivity activity;

    ChannelClickListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onClick(View view) {
        // A negative selectedIndex skips the reset, so the first selection only paints.
        if (this.activity.selectedIndex >= 0) {
            View previousView = this.activity.channelColumn.findViewById(this.activity.selectedIndex);
            if (previousView != null) {
                previousView.setBackgroundResource(R.drawable.env_bg);
            }
            if (this.activity.channelRows != null && this.activity.selectedIndex < this.activity.channelRows.length) {
                this.activity.channelRows[this.activity.selectedIndex].setBackgroundResource(R.drawable.env_bg);
            }
        }
        view.setBackgroundColor(Color.parseColor("#2c87e1"));
        // The view id serves both as a findViewById key and as a row index, so the matching row is
        // only highlighted when the id lies between 0 and channelRows.length - 1.
        this.activity.selectedIndex = view.getId();
        if (this.activity.channelRows != null && this.activity.selectedIndex >= 0 && this.activity.selectedIndex < this.activity.channelRows.length) {
            this.activity.channelRows[this.activity.selectedIndex].setBackgroundColor(Color.parseColor("#2c87e1"));
        }
    }
}
