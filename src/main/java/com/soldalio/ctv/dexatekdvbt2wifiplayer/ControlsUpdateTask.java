/*
 * When run, this Runnable refreshes the control bar's volume, doing exactly what
 * ControlsRefreshTask does.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class ControlsUpdateTask implements Runnable {
    final PlaybackActivity activity;

    ControlsUpdateTask(PlaybackActivity playbackactivity) {
        activity = playbackactivity;
    }

    public void run() {
        activity.playControl.refreshVolume();
    }
}
