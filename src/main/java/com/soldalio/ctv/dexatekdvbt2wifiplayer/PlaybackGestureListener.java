/*
 * Handles gestures on the playback screen. A fling passes its start and end events to the
 * activity's onSwipeChannel, whose result becomes the return value. A single tap shows or hides
 * the control bar. Down, scroll, long press and show press do nothing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.view.MotionEvent;

class PlaybackGestureListener
    implements android.view.GestureDetector.OnGestureListener
{

    PlaybackGestureListener(PlaybackActivity playbackactivity)
    {
        activity = playbackactivity;
    }

    /**
     * Returning false means this listener does not consume the down event.
     */
    public boolean onDown(MotionEvent motionevent)
    {
        return false;
    }

    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        // The velocities f and f1 are ignored, so the swipe is judged only from the two events.
        return activity.onSwipeChannel(motionevent, motionevent1);
    }

    public void onLongPress(MotionEvent motionevent)
    {
    }

    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        return false;
    }

    public void onShowPress(MotionEvent motionevent)
    {
    }

    /**
     * Toggles the control bar. It always returns false and does nothing when playControl is null.
     */
    public boolean onSingleTapUp(MotionEvent motionevent)
    {
        Log.i("PlaybackActivity", (new StringBuilder()).append("PlaybackActivity").append("+++++++++++++++++++onSingleTapUp+").append(motionevent.getAction()).toString());
        if(activity.playControl != null)
        {
            if(activity.playControl.isShowing())
            {
                activity.hideControls();
            } else
            {
                activity.showControls();
            }
            return false;
        }
        return false;
    }

    final PlaybackActivity activity;
}
