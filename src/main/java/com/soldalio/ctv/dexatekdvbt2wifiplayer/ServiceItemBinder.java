/*
 * Binds a channel row: the row at the current channel's position gets the selected background, and
 * every other row gets the normal one.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class ServiceItemBinder implements ViewBinder {
	final MainActivity activity;
	ServiceItemBinder(MainActivity parentActivity) {
		activity = parentActivity;
	}
	@Override
	public void bindView(View view, int position) {
		int currentPosition = this.activity.prefs.getChannelPosition(this.activity.prefs.getCurrentChannelId());
                if (position == currentPosition) {
            view.setBackgroundResource(R.drawable.bg_ctrl_setup_s);
                } else {
            view.setBackgroundResource(R.drawable.bg_ctrl_list_item);
                }

		// A new listener is attached on each bind, so a reused row view always carries the
		// position it currently shows.
		view.setOnClickListener(new ServiceClickListener(this, position));
	}
}
