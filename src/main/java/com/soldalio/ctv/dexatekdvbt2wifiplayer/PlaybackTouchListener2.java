package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.MotionEvent;
import android.view.View;

class PlaybackTouchListener2
    implements android.view.View.OnTouchListener
{

    PlaybackTouchListener2(PlaybackActivity playbackactivity)
    {
        activity = playbackactivity;
    }

    /**
     * Message 11 is queued only while the overlay is shown. The touch is reported before gesture
     * detection, and the gesture detector's result decides the return value.
     */
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (activity.overlayPanel.shown) {
    	        activity.handler.sendEmptyMessageDelayed(11, 100L);
        }
        activity.onPlaybackTouched();
        return activity.gestureDetector.onTouchEvent(motionevent);
    }

    final PlaybackActivity activity;
}
