/*
 * Drives seeking from the playback progress bar, treating its progress as parts per thousand of
 * the duration. Touch start cancels auto-hide, freezes progress updates and reads the session's
 * duration into seekDuration. Drags then update the shown elapsed and remaining times. Release
 * writes the new position to the session, resumes a paused PlaybackActivity, restarts progress
 * updates and clears seekDuration. The callbacks share state only through controller fields, so
 * times appear only after onStartTrackingTouch has read a duration.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.util.Log;
import android.widget.SeekBar;

import com.soldalio.cipl.CiplError;

class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

	final ControlBar controller;
	PlaybackSeekListener(ControlBar controlBar) {
		controller = controlBar;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			controller.seekProgress = progress;
			if (controller.seekDuration > 0) {
				// Example: progress 250 with seekDuration 3600 gives 250*3600/1000 = 900 elapsed
				// and 3600-900 = 2700 remaining. The long cast keeps the product from overflowing
				// int.
				int curTime = (int)(((long)progress*controller.seekDuration)/1000);
				int totalTime = (int)(controller.seekDuration - curTime);
				controller.setProgressTimes(curTime, totalTime);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		Log.i("PlaybackControl", "LocSbStart");
		controller.cancelAutoHide();
		controller.progressPaused = true;
		if (controller.cipl != null &&
				controller.session != null) {
			if (controller.session.getValue("duration") != null) {
				controller.seekDuration = controller.session.getValue("duration");
				Log.i("PlaybackControl", "Duration -- " + controller.seekDuration);
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		Log.i("PlaybackControl", "LocSbStop");
		controller.scheduleAutoHide();
		// Uses the last user progress. If no duration was read on touch start, seekDuration is 0
		// and the position written is 0.
		int value = (int)(((long)controller.seekDuration * controller.seekProgress)/1000);
		CiplError err = CiplError.CI_SOK;
		if (controller.session != null) {
			err = controller.session.setValue("position",value);
			Log.i("PlaybackControl", "seek to info : " + err.toString());
		}
		if (controller.context != null &&
				controller.context instanceof PlaybackActivity) {
			((PlaybackActivity)(controller.context)).resumeIfPaused();
		}
		controller.progressPaused = false;
		controller.updateProgress();
		// Cleared so that the next drag shows no times until a new duration has been read.
		controller.seekDuration = 0;
		if (controller.handler != null) {
			controller.handler.sendEmptyMessage(2);
		}
	}

}
