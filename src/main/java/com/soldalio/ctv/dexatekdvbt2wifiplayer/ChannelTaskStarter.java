/*
 * Runnable that starts an EpgRequest with the activity as its service list listener, only when
 * epgRequest is null, so repeated runs start no second request.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class ChannelTaskStarter implements Runnable {
    final PlaybackActivity activity;

    ChannelTaskStarter(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void run() {
        if (this.activity.epgRequest == null) {
            this.activity.epgRequest = new EpgRequest(this.activity);
            this.activity.epgRequest.setServiceListListener(this.activity);
            this.activity.epgRequest.execute(new Void[0]);
        }
    }
}
