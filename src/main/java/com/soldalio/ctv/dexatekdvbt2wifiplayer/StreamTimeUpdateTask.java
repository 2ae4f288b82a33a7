/*
 * Syncs the event list's today and stream calendars to the session's stream time when its day
 * differs from the stored today, then sets listenerAttached. An unparseable stream time falls back
 * to the device clock; a null stream time leaves both calendars unchanged.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;

import java.util.Date;
import java.util.GregorianCalendar;

class StreamTimeUpdateTask
implements Runnable {
    final EpgListActivity activity;

    StreamTimeUpdateTask(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void run() {
        this.activity.session.getStreamTime();
        if (this.activity.session.getStreamTime() != null) {
            Date date = this.activity.prefs.parseStreamTime(this.activity.session.getStreamTime());
            if (date == null) {
                date = new Date();
            }
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            // Date.getYear counts from 1900, while getMonth counts from 0 just as Calendar's month
            // does, so only the year needs an offset.
            gregorianCalendar.set(1900 + date.getYear(), date.getMonth(), date.getDate());
            if (!this.activity.prefs.isSameDay(this.activity.todayCalendar, gregorianCalendar)) {
                this.activity.todayCalendar.set(1900 + date.getYear(), date.getMonth(), date.getDate());
                // streamCalendar is reset to a copy of today, so any day browsed to with the day
                // buttons is dropped when the stream day changes.
                this.activity.streamCalendar = (GregorianCalendar)this.activity.todayCalendar.clone();
                Log.i("EpgListActivity", "Stream Time update: " + String.valueOf(this.activity.todayCalendar));
            }
            Log.i("EpgListActivity", "mStreamCalendar update in onGetStreamingTime()");
        }
        this.activity.listenerAttached = true;
    }
}
