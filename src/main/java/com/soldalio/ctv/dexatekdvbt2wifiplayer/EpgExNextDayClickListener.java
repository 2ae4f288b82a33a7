/*
 * Advances the extended guide's selected day by one, updates the date label and reloads the
 * current channel's events for that day; when the channel list is empty the click does nothing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class EpgExNextDayClickListener
implements View.OnClickListener {
    final EpgActivityEx activity;

    EpgExNextDayClickListener(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.channelAdapter.getCount() == 0) {
            return;
        }
        // Field 5 is Calendar.DATE, so 31 December rolls over to 1 January of the next year.
        this.activity.selectedCalendar.add(5, 1);
        this.activity.updateDateText(this.activity.selectedCalendar);
        int index = this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId());
        ChannelInfo channelInfo = (ChannelInfo)this.activity.channelAdapter.getItem(index);
        this.activity.loadEvents(this.activity.selectedCalendar, channelInfo);
    }
}
