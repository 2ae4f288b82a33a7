/*
 * Copies a reported scroll position onto the event scroll view, if it exists, so the two views
 * scroll together; the old coordinates are ignored.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class HeaderScrollListener
implements QuadIntCallback {
    final EpgListActivity activity;

    HeaderScrollListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onResult(int x, int y, int oldX, int oldY) {
        if (this.activity.eventScroll != null) {
            this.activity.eventScroll.scrollTo(x, y);
        }
    }
}
