/*
 * This Runnable reuses the activity's videoNotSupported text view to show the encrypted-channel
 * message and then queues handler message 21.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class EncryptedChannelNotifier implements Runnable {
    final PlaybackActivity activity;

    EncryptedChannelNotifier(PlaybackActivity playbackactivity) {
        activity = playbackactivity;
    }

    public void run() {
        if (activity.videoNotSupported != null) {
            // The text is set before the view becomes visible, so the old text is never shown.
            activity.videoNotSupported.setText(R.string.str_encrypted_channel);
            activity.videoNotSupported.setVisibility(View.VISIBLE);
        }
        // Message 21 is scheduled 10 seconds later even when videoNotSupported is null.
        activity.playbackHandler.sendEmptyMessageDelayed(21, 10000L);
    }
}
