/*
 * Selects settings page 3. Of the four highlight backgrounds, only parentalBg is made visible;
 * pageState becomes 3 and showPage draws the page. A background that is null is skipped.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class TabThreeClickListener implements View.OnClickListener {
	final MainActivity activity;
	TabThreeClickListener(MainActivity instance) {
		this.activity = instance;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.sortBg != null)
			this.activity.sortBg.setVisibility(View.INVISIBLE);
		if (this.activity.scanBg != null)
			this.activity.scanBg.setVisibility(View.INVISIBLE);
		if (this.activity.deviceBg != null)
			this.activity.deviceBg.setVisibility(View.INVISIBLE);
		if (this.activity.parentalBg != null)
			this.activity.parentalBg.setVisibility(View.VISIBLE);
		this.activity.pageState = 3;
		MainActivity.showPage(this.activity, this.activity.pageState);
	}
}
