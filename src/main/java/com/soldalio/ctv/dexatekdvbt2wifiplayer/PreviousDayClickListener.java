/*
 * Moves the extended guide's selected day back by one, refreshes the date label and reloads the
 * current channel's events; an empty channel list makes the click do nothing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class PreviousDayClickListener
implements View.OnClickListener {
    final EpgActivityEx activity;

    PreviousDayClickListener(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.channelAdapter.getCount() == 0) {
            return;
        }
        // Field 5 is Calendar.DATE, so 1 January steps back to 31 December of the previous year.
        this.activity.selectedCalendar.add(5, -1);
        this.activity.updateDateText(this.activity.selectedCalendar);
        int index = this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId());
        ChannelInfo channelInfo = (ChannelInfo)this.activity.channelAdapter.getItem(index);
        this.activity.loadEvents(this.activity.selectedCalendar, channelInfo);
    }
}
