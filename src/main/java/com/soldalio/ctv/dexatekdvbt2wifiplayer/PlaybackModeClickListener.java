package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class PlaybackModeClickListener
    implements android.view.View.OnClickListener
{

    PlaybackModeClickListener(PlaybackActivity playbackactivity)
    {
        activity = playbackactivity;
    }

    public void onClick(View view)
    {
        // The timer is reset even when no menu opens.
        activity.resetControlsTimer();
        // The menu needs both channel and program info, and only playback mode 3 opens it.
        if(activity.channelInfo != null && activity.programInfo != null)
        {
            switch(activity.playbackMode)
            {
            default:
                break;

            case 3:
                activity.showModeMenu();
                break;
            }
        }
    }

    final PlaybackActivity activity;
}
