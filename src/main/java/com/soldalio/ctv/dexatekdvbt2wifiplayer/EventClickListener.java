/*
 * Handles a tap on one event cell in the guide grid. It clears the previously highlighted event,
 * moves the channel highlight to the channel whose view id equals the cell's position, and marks
 * the tapped cell. It then writes the channel name, the start and end clock times and the event
 * text into the description view. The activity's firstEventId and selectedIndex carry the previous
 * selection from one click to the next, across different cells.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

class EventClickListener
implements View.OnClickListener {
    private boolean clicked = false;
    final EpgListActivity activity;
    final String channel;
    final String endTime;
    final String event;
    final BorderTextView item;
    final String startTime;

    EventClickListener(EpgListActivity epgListActivity, BorderTextView borderTextView, String channel, String startTime, String endTime, String event) {
        this.activity = epgListActivity;
        this.item = borderTextView;
        this.channel = channel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.firstEventId != -1) {
            BorderTextView previousItem = (BorderTextView)this.activity.eventContainer.findViewById(this.activity.firstEventId);
            if (previousItem != null) {
                previousItem.setBackgroundColor(Color.parseColor("#00000000"));
                // -5723992 is the opaque light grey 0xFFA8A8A8, which restores the text of the
                // unselected event.
                previousItem.setTextColor(-5723992);
                this.clicked = false;
            }
        }
        // The tapped cell's position is used as the id of its channel view, so each cell's
        // position has to match its channel row's id.
        int layoutIndex = ((BorderTextView)view).getPosition();
        Log.i("EpgListActivity", "layoutIndex is " + layoutIndex);
        if (this.activity.selectedIndex >= 0) {
            View previousView = this.activity.channelColumn.findViewById(this.activity.selectedIndex);
            if (previousView != null) {
                previousView.setBackgroundResource(R.drawable.env_bg);
            }
            if (this.activity.channelRows != null && this.activity.selectedIndex < this.activity.channelRows.length) {
                this.activity.channelRows[this.activity.selectedIndex].setBackgroundResource(R.drawable.env_bg);
            }
        }
        View channelView = this.activity.channelColumn.findViewById(layoutIndex);
        channelView.setBackgroundColor(Color.parseColor("#2c87e1"));
        this.activity.selectedIndex = channelView.getId();
        if (this.activity.channelRows != null && this.activity.selectedIndex >= 0 && this.activity.selectedIndex < this.activity.channelRows.length) {
            this.activity.channelRows[this.activity.selectedIndex].setBackgroundColor(Color.parseColor("#2c87e1"));
        }
        view.setBackgroundResource(R.drawable.evt_bg);
        // -16777216 is opaque black, used for the selected event's text.
        this.item.setTextColor(-16777216);
        this.activity.firstEventId = view.getId();
        // Times are split on spaces and the second part is shown, so a value of the form "<date>
        // 20:30" shows 20:30; a null or single-part value shows as empty.
        String[] startParts = this.startTime == null ? new String[0] : this.startTime.split(" ");
        String[] endParts = this.endTime == null ? new String[0] : this.endTime.split(" ");
        String text = this.channel + "      " + (startParts.length < 2 ? "" : startParts[1]);
        text = text + " - " + (endParts.length < 2 ? "" : endParts[1]);
        // The description reads channel, six spaces, "start - end", then the event text on a
        // second line; a null event leaves that line empty.
        text = text + "\n" + (this.event == null ? "" : this.event);
        this.activity.descriptionView.setText(text);
    }
}
