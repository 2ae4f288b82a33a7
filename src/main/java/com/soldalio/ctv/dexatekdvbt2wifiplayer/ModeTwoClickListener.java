package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ModeTwoClickListener implements View.OnClickListener {
	final MainActivity activity;
	ModeTwoClickListener(MainActivity parentActivity) {
		activity = parentActivity;
	}
	@Override
	public void onClick(View v) {
        // Re-selecting the active tab is a no-op.
        if (activity.activeTab == 2) {return;}

        // The settings entries are re-evaluated on every switch to tab 2. Parental control appears
        // only when it is not hidden and the tuner type is 2 (ISDB-T), as onResume has it.
        MainActivity.showChannelSort(activity, !DeviceConfig.isChannelSortHidden());
        MainActivity.showAbout(activity, !DeviceConfig.isAboutHidden());
        MainActivity.showServiceUpdateResult(activity, !DeviceConfig.isServiceUpdateResultHidden() && CiplContainer.getTunerType() == 2);
        activity.activeTab = 2;
        MainActivity.showPage(activity, activity.pageState);
        MainActivity.updateTabButtons(activity, activity.activeTab);
	}
}
