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
        activity.scheduleControlsHide();
        // The info popup needs both the engine and its session, and only play status 3 opens it.
        if(activity.cipl != null && activity.session != null)
        {
            switch(activity.playStatus)
            {
            default:
                break;

            case 3:
                activity.showServiceInfo();
                break;
            }
        }
    }

    final PlaybackActivity activity;
}
