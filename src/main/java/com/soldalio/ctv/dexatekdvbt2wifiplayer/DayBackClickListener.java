/*
 * Steps the event list's stream calendar back one day, shows the new date, colours it blue when it
 * is today and white otherwise, then restarts guide collection.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.graphics.Color;
import android.view.View;

import java.text.SimpleDateFormat;

class DayBackClickListener
implements View.OnClickListener {
    final EpgListActivity activity;

    DayBackClickListener(EpgListActivity epgListActivity) {
        this.activity = epgListActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.isFirstLoad = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM\ndd  E");
        // Field 5 is Calendar.DATE, so adding -1 crosses month and year bounds; for example, 1
        // March becomes the last day of February.
        this.activity.streamCalendar.add(5, -1);
        this.activity.dateText.setText(simpleDateFormat.format(this.activity.streamCalendar.getTime()));
        // -1 is the packed ARGB value for opaque white, used for any day other than today.
        int color = this.activity.prefs.isSameDay(this.activity.streamCalendar, this.activity.todayCalendar) ? Color.rgb(96, 165, 238) : -1;
        this.activity.dateText.setTextColor(color);
        this.activity.startGetEpg();
    }
}
