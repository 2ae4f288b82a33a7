/*
 * Runs the control bar's delayed work: progress polling, hiding the bar, and hiding the navigation
 * bar, which needs a PlaybackActivity context.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ControlHandler extends Handler {
	final ControlBar control;

	ControlHandler(ControlBar control) {
		this.control = control;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case ControlBar.UPDATE_PROGRESS:
				control.updateProgress();
				// Re-posts itself every 200 ms until progress is paused or the popup is dismissed;
				// hide() also removes pending polls.
				if (!control.progressPaused && control.popup.isShowing()) {
					Message newMsg = obtainMessage(ControlBar.UPDATE_PROGRESS);
					sendMessageDelayed(newMsg, 200);
				}
				break;
			case ControlBar.HIDE_POPUP:
				control.hide();
				break;
			case ControlBar.HIDE_CONTROL_BAR:
				control.hide();
				break;
			case ControlBar.SET_FULLSCREEN:
				if (DeviceConfig.isHideNavigationEnabled()) {
					((PlaybackActivity) control.context)
							.getWindow().getDecorView()
							.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
				break;
			default:
				break;
		}
	}
}
