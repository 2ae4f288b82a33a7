/*
 * Drives the grid guide screen from the UI thread through numbered messages. Code 1 starts
 * collection and, while scanning, resets progress, starts a one-second timer that posts code 5,
 * and posts code 4. Code 4 walks the channels, tuning each frequency that is not yet tuned and
 * re-posting itself. Code 5 advances the progress display and ends the scan once onProgramUpdate
 * reports true. Codes 2 and 8 place the time marker and scroll the grid to the stream time, 3
 * refreshes the grid, 6 refreshes the channel list and restarts collection, and 7 stores the scan.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.Timer;

class EpgListHandler
extends Handler {
    final EpgListActivity activity;

    EpgListHandler(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 6: {
                // Code 6 arrives ten seconds after a program update for which onProgramUpdate
                // returned false; it stores a freshly read channel list and restarts collection.
                this.activity.prefs.setChannelList(this.activity.prefs.getChannelList(104));
                this.activity.startGetEpg();
                break;
            }
            case 5: {
                // ROW_LIMIT is a static counter that goes up by one on each tick and is shown as a
                // percentage of getListHeight; for example, 30 of 120 gives 25%.
                EpgListActivity.ROW_LIMIT++;
                // A zero height would divide by zero, so the status text is hidden instead of
                // computing a percentage.
                if (this.activity.getListHeight() == 0) {
                    this.activity.statusText.setVisibility(View.INVISIBLE);
                } else {
                    this.activity.progressText.setText(EpgListActivity.ROW_LIMIT * 100 / this.activity.getListHeight() + "%");
                    this.activity.progressBar.setProgress(EpgListActivity.ROW_LIMIT * 100 / this.activity.getListHeight());
                }
                // Once onProgramUpdate reports true, the progress UI is hidden and scanning is
                // cleared. The timer is cancelled and nulled so that a later code 1 can start a
                // new one.
                if (this.activity.onProgramUpdate()) {
                    this.activity.statusText.setVisibility(View.INVISIBLE);
                    this.activity.progressContainer.setVisibility(View.INVISIBLE);
                    if (this.activity.refreshTimer != null) {
                        this.activity.refreshTimer.cancel();
                        this.activity.refreshTimer = null;
                    }
                    this.activity.prefs.setScanning(false);
                }
                break;
            }
            case 4: {
                Log.d("EpgListActivity", "---------------------------------PMSG_EPG_UPDATE_STEPS");
                // Each pass releases the previously held frequency and records this channel's
                // frequency. An already tuned frequency advances pendingIndex and the loop
                // continues; an untuned one is selected and ends the pass.
                while (this.activity.pendingIndex < this.activity.channelEvents.size()) {
                    ChannelInfo channelInfo = (ChannelInfo)this.activity.channelEvents.get(this.activity.pendingIndex);
                    if (!this.activity.lastQuery.equalsIgnoreCase("")) {
                        this.activity.prefs.releaseFreq(this.activity.lastQuery);
                    }
                    this.activity.lastQuery = channelInfo.frequency;
                    if (!this.activity.prefs.isFreqTuned(channelInfo.frequency)) {
                        // A pending code 6 is dropped, so a channel list refresh cannot restart
                        // collection while a channel is being tuned.
                        if (this.activity.uiHandler.hasMessages(6)) {
                            this.activity.uiHandler.removeMessages(6);
                        }
                        this.activity.session.select("service", channelInfo.channelId);
                        Log.i("EpgListActivity", "select service: " + channelInfo.channelId + "(freq: " + channelInfo.frequency + ")");
                        // The next step waits minutesPerSlot seconds, so a value of 5 gives 5000
                        // ms. pendingIndex is not advanced, so the same channel is checked again
                        // and is passed over once its frequency reports tuned.
                        this.activity.uiHandler.sendEmptyMessageDelayed(4, (long)(1000 * this.activity.minutesPerSlot));
                        break;
                    }
                    this.activity.pendingIndex++;
                }
                break;
            }
            case 8: {
                Date date = this.activity.prefs.parseStreamTime(this.activity.session.getStreamTime());
                if (date == null) {
                    date = new Date();
                }
                int minutesOfDay = date.getHours() * 60;
                // Maps the time of day onto the grid width, with 1440 minutes spanning the full
                // width; 12:00 on a 2880 px grid gives 1440 px.
                int position = (minutesOfDay + date.getMinutes()) * this.activity.eventContainer.getMeasuredWidth() / 1440;
                int scrollRange = this.activity.eventContainer.getMeasuredWidth() - this.activity.eventHorizontalScroll.getWidth();
                int measuredWidth = this.activity.eventContainer.getMeasuredWidth();
                int totalWidth = measuredWidth;
                // The measured width is 0 before layout, so 11685 is used as the divisor instead,
                // which avoids a division by zero.
                if (measuredWidth == 0) {
                    totalWidth = 11685;
                }
                Log.d("EpgListActivity", "mEvtlstmainLayout.getMeasuredWidth()=" + this.activity.eventContainer.getMeasuredWidth() + "mEvtHscrView.getWidth()=" + this.activity.eventHorizontalScroll.getWidth());
                // The offset is scaled to the scrollable range: 1440 of 2880 px with a range of
                // 2000 px scrolls to 1000.
                int scrollX = position * scrollRange / totalWidth;
                this.activity.eventHorizontalScroll.scrollTo(scrollX, 0);
                this.activity.timeBarScroll.scrollTo(scrollX, 0);
                break;
            }
            case 3: {
                Log.d("EpgListActivity", "---------------------------------PMSG_REFRESH_EPG");
                this.activity.endGetEpg();
                this.activity.refreshEpg();
                break;
            }
            case 2: {
                // Nothing is done until both the marker and the grid exist.
                if (this.activity.timelineMarker == null) return;
                if (this.activity.eventContainer == null) return;
                Date date = this.activity.prefs.parseStreamTime(this.activity.session.getStreamTime());
                if (date == null) {
                    date = new Date();
                }
                int minutesOfDay = date.getHours() * 60;
                // Each 30 minutes spans 246 px, so 01:30 (90 minutes) places the marker at 738 px.
                int markerPosition = (date.getMinutes() + minutesOfDay) * 246 / 30;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
                this.activity.timelineMarker.setBackgroundResource(R.drawable.timeline);
                int markerWidth = this.activity.timelineMarker.getMeasuredWidth();
                params.topMargin = 0;
                // Half the marker's width is subtracted so its centre sits on the time, plus one
                // pixel.
                params.leftMargin = markerPosition - markerWidth / 2 + 1;
                params.height = this.activity.eventContainer.getMeasuredHeight();
                this.activity.eventContainer.updateViewLayout(this.activity.timelineMarker, params);
                return;
            }
            case 1: {
                Log.d("EpgListActivity", "---------------------------------PMSG_UI_INIT");
                this.activity.startGetEpg();
                this.activity.selectedChannel = this.activity.getProgramPresentText();
                this.activity.descriptionView.setText(this.activity.selectedChannel);
                this.activity.channelEvents = this.activity.prefs.getChannelList(104);
                this.activity.selectedIndex = this.activity.findCurrentChannelIndex(this.activity.channelEvents);
                // While the guide is to be collected: reset progress, start the one-second
                // progress timer once, and begin tuning with message 4.
                if (this.activity.prefs.isScanning()) {
                    EpgListActivity.ROW_LIMIT = this.activity.getPassedHeight();
                    this.activity.cachedListHeight = -1;
                    this.activity.pendingIndex = 0;
                    this.activity.progressContainer.setVisibility(View.VISIBLE);
                    if (this.activity.refreshTimer == null) {
                        this.activity.refreshTimer = new Timer();
                        this.activity.refreshTimer.schedule(new ProgressTimerTask(this), 0L, 1000L);
                    }
                    this.activity.uiHandler.sendEmptyMessage(4);
                    return;
                }
                // When not scanning, no timer or tuning is started and ROW_LIMIT gets a fixed
                // large value instead of the passed height.
                EpgListActivity.ROW_LIMIT = 65536;
                return;
            }
            case 7: {
                Log.d("EpgListActivity", "EPGActivity:PGD_ServiceInfoUpdated");
                this.activity.session.setCachePath(this.activity.prefs.getCachePath());
                // Unlike the extended guide's code 12, this only stores the scan and does not
                // refresh the channel list.
                this.activity.session.storeScan();
            }
        }
    }
}
