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
        // Message 11 is queued only while playback is suspended; the popup closes either way.
        if(activity.playState.suspended)
        {
            activity.playbackHandler.sendEmptyMessageDelayed(11, 100L);
        }
        activity.dismissPlayPopup();
    }

    final PlaybackActivity activity;
}
