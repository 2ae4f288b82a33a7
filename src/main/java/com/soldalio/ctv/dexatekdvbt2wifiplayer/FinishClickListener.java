/*
 * Closes the scan-preparation activity by calling finish on it when the attached view is clicked.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class FinishClickListener  implements View.OnClickListener {

	final ScanPrepareActivity activity;
	FinishClickListener( ScanPrepareActivity activity ) { this.activity = activity; }
	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
