/*
 * Gives a channel list item the focused background when its position equals the list position of
 * the current channel id, and the normal item background otherwise.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ChannelItemBinder
implements ViewBinder {
    final EpgActivityEx activity;

    ChannelItemBinder(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void bindView(View view, int position) {
        // The current channel's position is looked up again on every bind, so a changed current
        // channel shows once items are rebound.
        if (position == this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId())) {
            view.setBackgroundResource(R.drawable.epgex_channellist_focus);
        } else {
            view.setBackgroundResource(R.drawable.epgex_channel_listitem_bg);
        }
    }
}
