/*
 * Passes reported scroll positions on to the channel column's scroll view, if it exists, keeping
 * it in step with the source; the old coordinates are unused.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class EventScrollListener
implements QuadIntCallback {
    final EpgListActivity activity;

    EventScrollListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onResult(int x, int y, int oldX, int oldY) {
        if (this.activity.channelScroll != null) {
            this.activity.channelScroll.scrollTo(x, y);
        }
    }
}
