/*
 * When run, this Runnable has the activity's control bar refresh its volume, and it holds only
 * that activity reference.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class ControlsRefreshTask implements Runnable {
    final PlaybackActivity activity;

    ControlsRefreshTask(PlaybackActivity playbackactivity) {
        activity = playbackactivity;
    }
    public void run() {
        activity.playControl.refreshVolume();
    }

}
