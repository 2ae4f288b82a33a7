package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class EncryptedChannelNotifier implements Runnable {
    final PlaybackActivity activity;

    EncryptedChannelNotifier(PlaybackActivity playbackactivity) {
        activity = playbackactivity;
    }

    public void run() {
        if (activity.messageView != null) {
            activity.messageView.setText(R.string.str_encrypted_channel);
            activity.messageView.setVisibility(View.VISIBLE);
        }
        // Message 21 is scheduled 10 seconds later even when messageView is null.
        activity.handler.sendEmptyMessageDelayed(21, 10000L);
    }
}
