/*
 * When run, asks the record grid's adapter to load thumbnails for the items the grid currently
 * shows.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class DelayedStartRunnable implements Runnable {
    final MainActivity activity;
    DelayedStartRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.recordGridAdapter.loadVisibleThumbnails(activity.recordGrid);
    }
}
