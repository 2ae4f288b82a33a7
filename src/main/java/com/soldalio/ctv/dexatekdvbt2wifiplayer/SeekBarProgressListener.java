/*
 * Handles the volume seek bar. Touching it cancels auto-hide and unmutes. Each progress change
 * while unmuted sets the volume and writes back the value ControlBar.setVolume returned, so the
 * bar shows the level that was applied.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.SeekBar;

class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
	final ControlBar controller;

	SeekBarProgressListener(ControlBar controlBar) {
		controller = controlBar;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		controller.scheduleAutoHide();
		boolean isMute = controller.isMuted();
		if (!isMute) {
			// This runs for both user and programmatic changes, since fromUser is not checked.
			controller.curVolume = controller.setVolume(seekBar.getProgress());
			controller.volumeSeekBar.setProgress(controller.curVolume);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		controller.cancelAutoHide();

		controller.setMute(false, true);
		controller.refreshVolume();
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

	}


}
