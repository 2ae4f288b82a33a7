/*
 * Applies a preset picked from the type-81 list that PresetListOpenListener put in
 * pendingChannels. It loads and saves the preset, sets service status 104, refreshes the scan
 * button and the live channel list, then closes the secondary popup.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;
import android.widget.AdapterView;

class PresetItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	PresetItemClickListener(MainActivity parentActivity) {
		activity = parentActivity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChannelEntry entry = (ChannelEntry) activity.pendingChannels.get(position);
		activity.session.execute("load preset 81 " + entry.presetId);
		// The saved type 81 and presetId are the same values used in the load command above.
		PrefsManager.savePreset(activity, true, 81, entry.presetId);
		activity.prefs.setServiceStatus(104);
		activity.updateScanButtonVisibility();
		if (activity.liveChannelAdapter != null) activity.liveChannelAdapter.notifyDataSetInvalidated();
		activity.secondaryBackHandler.dismiss();
	}

}
