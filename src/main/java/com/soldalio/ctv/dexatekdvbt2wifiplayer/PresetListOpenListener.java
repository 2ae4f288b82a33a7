/*
 * Opens either a region popup or a preset popup. If the country list holds exactly one entry and
 * it is of type 81, a second popup lists that type's channels and uses presetItemClickListener.
 * Otherwise the region popup lists the countries with channelItemClickListener and preselects the
 * current region.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class PresetListOpenListener implements View.OnClickListener {final MainActivity activity;
	PresetListOpenListener(MainActivity parentActivity) {
		activity = parentActivity;
	}
	@Override
	public void onClick(View v) {
        // backHandler is created on first use and kept on the activity, even when the type-81 path
        // below does not show it.
        if (activity.backHandler == null) {
            activity.backHandler = new RegionPopup(activity);
        }
		// The list stays on the activity so the item-click handler can read the tapped row by
		// position; ScanPageItemClickListener reads it that way.
		activity.tempChannels = activity.prefs.getCountryList();
		if (activity.tempChannels.size() == 1 && ((ChannelEntry) activity.tempChannels.get(0)).channelType == 81) {
            if (activity.secondaryBackHandler == null) {
                activity.secondaryBackHandler = new RegionPopup(activity);
            }
            activity.pendingChannels = activity.prefs.getChannelsByType(((ChannelEntry) activity.tempChannels.get(0)).channelType);
            activity.secondaryBackHandler.setRegions(activity.pendingChannels);
            activity.secondaryBackHandler.setOnItemClickListener(activity.presetItemClickListener);
            // The isShowing checks avoid calling show on a popup that is already open.
            if (!activity.secondaryBackHandler.isShowing()) {
                activity.secondaryBackHandler.show();
            }
            return;
        }
        activity.backHandler.setRegions(activity.tempChannels);
        activity.backHandler.setOnItemClickListener(activity.channelItemClickListener);
        // current is used without a null check, so getChannelEntry must return an entry. Its
        // name preselects the matching row.
        ChannelEntry current = activity.prefs.getChannelEntry(activity);
        activity.backHandler.selectRegionByName(current.name);
		if (!activity.backHandler.isShowing()) {
            activity.backHandler.show();
		}
	}

}
