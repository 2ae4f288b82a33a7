package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * A row of the sort list picked up for dragging: it is marked as the selected row.
 */
class ChannelLongClickListener implements DraggableListView.LongClickListener {
    final MainActivity activity;
    ChannelLongClickListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onLongClick(int position) {
        activity.scanChannelAdapter.setSelectedPosition(position);
    }
}
