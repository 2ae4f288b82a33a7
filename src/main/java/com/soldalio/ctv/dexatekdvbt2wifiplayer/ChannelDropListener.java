package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import java.util.ArrayList;

/**
 * A row of the sort list dropped at another place: the channel moves there in the service list,
 * which the live list shows and releaseSession saves as the channel order.
 */
class ChannelDropListener implements DraggableListView.DropListener {
    final MainActivity activity;
    ChannelDropListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onDrop(int from, int to) {
        ArrayList<ChannelInfo> channels = activity.prefs.getChannelList(104);
        channels.add(to, channels.remove(from));
        activity.scanChannelAdapter.setItems(channels);
        activity.scanChannelAdapter.setSelectedPosition(to);
    }
}
