/*
 * Handles a tap on a row of the scan-preparation region list. It closes the popup if it is
 * showing, then stores the chosen ChannelEntry's name as the region. It also puts the entry's
 * localized name in the chooser label and saves the preferences.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.widget.AdapterView;

/**
 * 处理选择区域列表项的单击事件
 */
class CountryItemClickListener implements AdapterView.OnItemClickListener {

	final ScanPrepareActivity activity;
	CountryItemClickListener( ScanPrepareActivity activity ) { this.activity = activity; }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.countryAdapter.isShowing() == true) {
			activity.countryAdapter.dismiss();
		}
		// Assumes the tapped position is a valid index into countryList, in the same order as the
		// rows shown.
		ChannelEntry newEntry = (ChannelEntry)activity.countryList.get(position);
		activity.regionName = PrefsManager.getString(activity, newEntry.nameResId);
		activity.prefs.setRegion(activity,newEntry.name);
		activity.chooseText.setText(activity.regionName);
		activity.prefs.save();
	}
}
