/*
 * Handles a tap on a region list row. It closes the popup if it is showing, then sets the
 * ChannelEntry name at that position as the region in prefs.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.widget.AdapterView;

/**
 * 处理选择区域列表项的单击事件
 */
class RegionItemClickListener implements AdapterView.OnItemClickListener {

	final ScanPrepareActivity activity;
	RegionItemClickListener( ScanPrepareActivity activity ) { this.activity = activity; }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (activity.countryAdapter.isShowing() == true) {
			activity.countryAdapter.dismiss();
		}
		// Stores the region without updating any label or calling prefs.save().
		ChannelEntry newEntry = (ChannelEntry) activity.countryList.get(position);
		activity.prefs.setRegion(activity, newEntry.name);
	}
}
