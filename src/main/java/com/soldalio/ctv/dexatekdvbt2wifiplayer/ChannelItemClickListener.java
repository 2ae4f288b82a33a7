/*
 * On a tap in the extended guide's channel list, marks that position as selected in the channel
 * adapter and then asks the activity to select the channel at the same position.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.widget.AdapterView;

class ChannelItemClickListener
implements AdapterView.OnItemClickListener {
    final EpgActivityEx activity;

    ChannelItemClickListener(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.activity.channelAdapter.setSelectedPosition(position);
        this.activity.selectChannel(position);
    }
}
