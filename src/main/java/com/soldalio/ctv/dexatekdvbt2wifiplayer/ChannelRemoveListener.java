package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import java.util.ArrayList;

/**
 * A row of the sort list flung away: the channel leaves the service list.
 */
class ChannelRemoveListener implements DraggableListView.RemoveListener {
    final MainActivity activity;
    ChannelRemoveListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onRemove(int position) {
        ArrayList<ChannelInfo> channels = activity.prefs.getChannelList(104);
        channels.remove(position);
        activity.scanChannelAdapter.setItems(channels);
        activity.scanChannelAdapter.setSelectedPosition(-1);
    }
}
