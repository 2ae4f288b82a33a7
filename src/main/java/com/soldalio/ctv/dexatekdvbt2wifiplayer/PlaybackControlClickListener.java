/*
 * Hands every click to the activity's exitActivity and does nothing else, keeping only the
 * activity reference.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class PlaybackControlClickListener
    implements android.view.View.OnClickListener
{

    PlaybackControlClickListener(PlaybackActivity playbackactivity)
    {
        activity = playbackactivity;
    }

    public void onClick(View view)
    {
        activity.exitActivity();
    }

    final PlaybackActivity activity;
}
