/*
 * Loads one day's programme events for a list of channels on a background thread. For each channel
 * it sends a programex query for the activity's stream date through the activity's cipl object and
 * turns each result row into an EventInfo. The post-execute and cancel hooks only log.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.AsyncTask;
import android.util.Log;

import com.soldalio.cipl.CSplitBlob;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class EventLoadTask
extends AsyncTask {
    EpgActivityEx activity;
    private boolean cancelled;
    private ArrayList channels;
    /**
     * Filled in channel order; a null channel or a null query result still adds an empty list, so
     * positions stay aligned with the channels list.
     */
    ArrayList eventsByChannel;

    EventLoadTask(EpgActivityEx activity, ArrayList channels) {
        this.activity = activity;
        this.channels = channels;
    }

    private void loadEvents() {
        // Fields 11 to 14 are hour of day, minute, second and millisecond, so dayStart is midnight
        // of the stream day and dayEnd is one day later.
        GregorianCalendar dayStart = (GregorianCalendar)this.activity.streamCalendar.clone();
        dayStart.set(11, 0);
        dayStart.set(12, 0);
        dayStart.set(13, 0);
        dayStart.set(14, 0);
        GregorianCalendar dayEnd = (GregorianCalendar)dayStart.clone();
        dayEnd.add(5, 1);
        Log.i("EpgActivityEx", "mStreamCalendar-->" + this.activity.streamCalendar.toString());
        // Field 2 (MONTH) counts from 0, so 1 is added, and nothing is zero-padded; day 5 of month
        // index 2 in year Y gives "Y-3-5".
        String date = this.activity.streamCalendar.get(1) + "-" + (1 + this.activity.streamCalendar.get(2)) + "-" + this.activity.streamCalendar.get(5);
        Log.i("EpgActivityEx", "display event info --- " + date);
        this.eventsByChannel = new ArrayList();
        Log.i("EpgActivityEx", "before get event count ================>");
        int totalEvents = 0;
        int eventCount = 0;
        int channelIndex = 0;
        while (channelIndex < this.channels.size()) {
            if (this.cancelled) break;
            ChannelInfo channelInfo = (ChannelInfo)this.channels.get(channelIndex);
            if (channelInfo == null) {
                this.eventsByChannel.add(new ArrayList());
                Log.e("EpgActivityEx", "chInfo==null, i=" + channelIndex);
            } else {
                // The query is "programex", the channel id and the date, separated by single
                // spaces.
                String command = "programex " + channelInfo.channelId + " " + date;
                CSplitBlob cSplitBlob = this.activity.cipl.show(command);
                if (cSplitBlob == null) {
                    this.eventsByChannel.add(new ArrayList());
                    Log.e("EpgActivityEx", "spString==null, i=" + channelIndex + "chInfo.channelId=" + channelInfo.channelId);
                } else {
                    ArrayList events = new ArrayList();
                    // Each result row is one event: column 0 holds the event id, 1 the title, 2
                    // the start time and 3 the end time.
                    int rows = cSplitBlob.getNumberRows();
                    Log.i("EpgActivityEx", "[" + channelInfo.name + "] event count is " + rows);
                    int newTotal = totalEvents + rows;
                    for (int i = 0; i < rows && !this.cancelled; ++i) {
                        String startTime = cSplitBlob.getItem(i, 2);
                        String endTime = cSplitBlob.getItem(i, 3);
                        this.activity.prefs.parseStreamTime(startTime);
                        this.activity.prefs.parseStreamTime(endTime);
                        String eventId = cSplitBlob.getItem(i, 0);
                        String title = cSplitBlob.getItem(i, 1);
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.channelId = channelInfo.channelId;
                        eventInfo.eventId = eventId;
                        eventInfo.title = title;
                        eventInfo.startTime = startTime;
                        eventInfo.endTime = endTime;
                        events.add(eventInfo);
                        // eventCount is not reset per channel, so the logged curevt value is a
                        // running total across channels.
                        ++eventCount;
                    }
                    Log.i("EpgActivityEx", "curevt: " + eventCount);
                    this.eventsByChannel.add(events);
                    totalEvents = newTotal;
                }
            }
            ++channelIndex;
        }
    }

    /**
     * Runs on the background thread and returns null, which onPostExecute later receives.
     */
    protected Void runLoad(Void ... params) {
        Log.i("EpgActivityEx", "RefreshEvtTask------------------------------->1");
        this.loadEvents();
        Log.i("EpgActivityEx", "RefreshEvtTask------------------------------->2");
        return null;
    }

    protected void onResult(Void result) {
        // Calls AsyncTask's own onPostExecute, not this class's override, so there is no
        // recursion.
        super.onPostExecute(result);
        Log.i("EpgActivityEx", "[GetEPGTask] onPostExecute-------------------------------> result: " + result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.runLoad();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i("EpgActivityEx", "[GetEPGTask] onCancelled------------------------------->");
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onResult((Void)result);
    }
}
