/*
 * Forwards a reported scroll position to the event grid's horizontal scroll view, if it exists, so
 * it follows the source view; the previous coordinates are not used.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class EpgListScrollListener
implements QuadIntListener {
    final EpgListActivity activity;

    EpgListScrollListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onResult(int x, int y, int oldX, int oldY) {
        if (this.activity.eventHorizontalScroll != null) {
            this.activity.eventHorizontalScroll.scrollTo(x, y);
        }
    }
}
