/*
 * Mirrors a reported scroll position onto the time bar scroll view, if it exists, so the two stay
 * aligned; the old coordinates are ignored.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class ChannelScrollListener
implements QuadIntListener {
    final EpgListActivity activity;

    ChannelScrollListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onResult(int x, int y, int oldX, int oldY) {
        if (this.activity.timeBarScroll != null) {
            this.activity.timeBarScroll.scrollTo(x, y);
        }
    }
}
