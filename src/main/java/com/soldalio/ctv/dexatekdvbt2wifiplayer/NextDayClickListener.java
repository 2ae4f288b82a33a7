/*
 * Click handler that moves the activity's shared streamCalendar forward one day, shows the new
 * date, colours it blue only when it matches todayCalendar, and starts a new EPG fetch.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.graphics.Color;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class NextDayClickListener implements View.OnClickListener{
	
	final EpgListActivity activity;
	
	NextDayClickListener(EpgListActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
			activity.isFirstLoad = true;
			// 刷新日期文本
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM\ndd  E");
			activity.streamCalendar.add(Calendar.DATE, 1);
			activity.dateText.setText(sdf.format(activity.streamCalendar.getTime()));
			// 是否当天
			if (activity.prefs.isSameDay(activity.streamCalendar, activity.todayCalendar)) {
				activity.dateText.setTextColor(Color.rgb(96, 165, 238));
			} else {
				activity.dateText.setTextColor(Color.WHITE);
			}
			
			// get daily events
			activity.startGetEpg();
	}
}
