package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * Lays the video surface out again when run on the player's handler.
 */
class SurfaceLayoutRunnable implements Runnable {
    final PlaybackActivity activity;

    SurfaceLayoutRunnable(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void run() {
        this.activity.layoutSurface();
    }
}
