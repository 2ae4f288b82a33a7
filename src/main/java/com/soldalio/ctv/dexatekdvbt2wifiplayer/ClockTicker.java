package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Background loop that recomputes the elapsed-time text every 100 ms while isRecording is true
 * and hands it to the activity's handler to display.
 */
class ClockTicker implements Runnable {
    final PlaybackActivity activity;

    ClockTicker(PlaybackActivity playbackactivity) {
        activity = playbackactivity;
    }

    public void run() {
        Log.i("PlaybackActivity", "enter thread");
        try {
            SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm:ss");
            while (activity.isRecording) {
                Date date = new Date();
                // Format the time elapsed since the start time as HH:mm:ss
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                // Field 14 is Calendar.MILLISECOND, so the elapsed milliseconds count from a
                // cleared calendar; e.g. 3,725,000 ms formats as 01:02:05.
                calendar.add(14, (int) (date.getTime() - activity.mRecBeginTime.getTime()));
                activity.recTimeText = simpledateformat.format(calendar.getTime());
                Thread.sleep(100L);
                // The view is updated through the handler, not from this thread.
                activity.playbackHandler.postDelayed(new TimeTextUpdater(this), 0L);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
