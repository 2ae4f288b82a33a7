package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.MotionEvent;
import android.view.View;

class PlayPopupTouchListener
    implements android.view.View.OnTouchListener
{

    PlayPopupTouchListener(PlaybackActivity playbackactivity)
    {
        activity = playbackactivity;
    }

    /**
     * Message 11 is queued only while playback is suspended. The popup closes before gesture
     * detection, and the gesture detector's result decides the return value.
     */
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (activity.playState.suspended) {
    	        activity.playbackHandler.sendEmptyMessageDelayed(11, 100L);
        }
        activity.dismissPlayPopup();
        return activity.gestureDetector.onTouchEvent(motionevent);
    }

    final PlaybackActivity activity;
}
