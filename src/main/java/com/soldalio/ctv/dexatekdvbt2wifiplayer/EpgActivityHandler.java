/*
 * Runs UI-thread messages for the extended guide activity, acting on its channel adapter,
 * preferences and session. Codes 11, 3 and 1 look up the current channel's list position and, only
 * when the channel list is non-empty, reload that channel's events for selectedCalendar or
 * reselect it. Code 12 stores a fresh scan and swaps in the refreshed channel list. The program
 * update listener posts codes 2 and 11, with 11 delayed.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class EpgActivityHandler
extends Handler {
    final EpgActivityEx activity;

    EpgActivityHandler(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void handleMessage(Message message) {
        int index;
        // Codes: 11 reloads events, 2 shows the progress bar, 3 passes selectedCalendar to
        // updateDateText then reloads, 12 re-stores the scan and refills the channel list, 1 reselects
        // the current channel.
        switch (message.what) {
            case 11: {
                // Guards getItem: with no channels there is no item at any position to load events
                // for.
                if (this.activity.channelAdapter.getCount() == 0) break;
                index = this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId());
                ChannelInfo channelInfo = (ChannelInfo)this.activity.channelAdapter.getItem(index);
                Log.i("EpgActivityEx", "===> refresh event info, ch: " + channelInfo.name);
                this.activity.loadEvents(this.activity.selectedCalendar, channelInfo);
                break;
            }
            case 2: {
                if (this.activity.updateProgressBar == null) break;
                this.activity.updateProgressBar.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                if (this.activity.channelAdapter.getCount() == 0) break;
                this.activity.updateDateText(this.activity.selectedCalendar);
                index = this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId());
                ChannelInfo channelInfo = (ChannelInfo)this.activity.channelAdapter.getItem(index);
                this.activity.loadEvents(this.activity.selectedCalendar, channelInfo);
                break;
            }
            case 12: {
                Log.d("EpgActivityEx", "PGD_ServiceInfoUpdated");
                this.activity.session.setCachePath(this.activity.prefs.getCachePath());
                this.activity.session.storeScan();
                // The argument 104 is passed unchanged to getChannelList, the same value the event
                // list screen uses.
                ArrayList arrayList = this.activity.prefs.getChannelList(104);
                this.activity.channelAdapter.setItems(arrayList);
                this.activity.channelAdapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                if (this.activity.channelAdapter.getCount() == 0) break;
                index = this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId());
                // The channel is selected before the list is scrolled to it and before
                // showPresentEvent runs, so the present event is shown for the newly selected
                // position.
                this.activity.selectChannel(index);
                this.activity.channelList.setSelection(index);
                this.activity.showPresentEvent();
                break;
            }
        }
        // The base Handler still sees every message after the switch, including codes with no
        // case.
        super.handleMessage(message);
    }
}
