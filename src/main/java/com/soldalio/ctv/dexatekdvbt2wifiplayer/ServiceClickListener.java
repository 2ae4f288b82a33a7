/*
 * Starts live playback at the bound row's position when the type-104 channel list is non-empty.
 * scrollLoading guards against repeat clicks: it is set before the launch and cleared by
 * ServiceClickResetRunnable 500 ms later. A click while the flag is set, or with a null or empty
 * list, does nothing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class ServiceClickListener implements View.OnClickListener {
	/**
	 * The position is fixed when ServiceItemBinder binds the row.
	 */
	final ServiceItemBinder binder;final int position;
        ServiceClickListener(ServiceItemBinder binder, int position) {
            this.binder = binder;this.position = position;
        }
        @Override
        public void onClick(View v) {
            if (this.binder.activity.scrollLoading) return;
            int index = this.position;
            ArrayList services = this.binder.activity.prefs.getChannelList(104);
            if (services != null && services.size() > 0) {
            this.binder.activity.scrollLoading = true;
                    Intent intent = new Intent();
                    intent.putExtra("isLive", true);
                    intent.putExtra("servicePosition", this.position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(this.binder.activity, PlaybackActivity.class);
                    this.binder.activity.startActivity(intent);
                    this.binder.activity.uiHandler.postDelayed(new ServiceClickResetRunnable(this), 500L);
            }
        }
}
