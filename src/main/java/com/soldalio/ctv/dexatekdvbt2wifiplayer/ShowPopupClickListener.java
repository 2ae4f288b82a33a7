/*
 * Opens the scan-preparation activity's region popup on click, and does nothing when the popup is
 * already showing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ShowPopupClickListener  implements View.OnClickListener {

	final ScanPrepareActivity activity;
	ShowPopupClickListener( ScanPrepareActivity activity ) { this.activity = activity; }
	@Override
	public void onClick(View v) {
		if (activity.countryAdapter.isShowing() != true) {
			activity.countryAdapter.show();
		}
	}
	
}
