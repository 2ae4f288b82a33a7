/*
 * Handles a region picked in the region popup. It closes the popup, sets and saves the region, and
 * updates the title text and flag image. It then turns the scan pager's paging on only when manual
 * scan is available and prefs reports a frontend. In the other case paging is disabled, and the
 * header, indicator line and divider are set to GONE.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

class ScanPageItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	ScanPageItemClickListener (MainActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.backHandler.dismiss();
        // The position indexes tempChannels, the list PresetListOpenListener gave to this popup.
        ChannelEntry selected = (ChannelEntry) activity.tempChannels.get(position);
        activity.pendingTitle = PrefsManager.getString(activity, selected.nameResId);
        // savedTab receives the flag drawable resource id, which setImageResource uses below.
        activity.savedTab = selected.flagResId;
        // The new region is set before it is saved, and the title and flag are updated at
        // the same time.
        activity.prefs.setRegion(activity, selected.name);
        activity.regionText.setText(activity.pendingTitle);
        activity.regionFlag.setImageResource(activity.savedTab);
		activity.prefs.save();
		boolean pagingSupported = false;int pageHeaderVisibility = View.GONE;
        if (DeviceConfig.hasManualScan() &&
                activity.prefs.hasFrontend(activity)) {
            pagingSupported = true;
            pageHeaderVisibility = View.VISIBLE;
        }
        // Any of these views may be absent, so each use below is null-checked.
        LinearLayout pageHeader = (LinearLayout)activity.scanView.findViewById(R.id.llScanPageHeader);
        View headerLine = activity.scanView.findViewById(R.id.header_divider);
        if (activity.scanPager != null) {
        	activity.scanPager.setPagingEnabled(pagingSupported);
        }
        if (pageHeader != null) pageHeader.setVisibility(pageHeaderVisibility);
        if (activity.viewPagerLine != null) {
            if (pageHeaderVisibility == View.GONE) {
                // Starting a zero-offset animation with fillAfter false replaces any animation on
                // the line, so no earlier translation stays applied once it is hidden.
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
                anim.setFillAfter(false);
                activity.viewPagerLine.startAnimation(anim);
            }
            activity.viewPagerLine.setVisibility(pageHeaderVisibility);
        }
        if (headerLine != null) headerLine.setVisibility(pageHeaderVisibility);
	}

}
