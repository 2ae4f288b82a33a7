package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class PlaybackTapClickListener
    implements android.view.View.OnClickListener
{

    PlaybackTapClickListener(PlaybackActivity playbackactivity)
    {
        activity = playbackactivity;
    }

    public void onClick(View view)
    {
        // Message 11 is queued only while the overlay is shown; the touch is reported either way.
        if(activity.overlayPanel.shown)
        {
            activity.handler.sendEmptyMessageDelayed(11, 100L);
        }
        activity.onPlaybackTouched();
    }

    final PlaybackActivity activity;
}
