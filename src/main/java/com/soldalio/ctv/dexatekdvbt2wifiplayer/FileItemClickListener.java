/*
 * Opens a tapped recording in PlaybackActivity as non-live playback of its file path.
 * scrollLoading works as a click guard: it is set before the launch and cleared by
 * FileClickResetRunnable 500 ms later. A repeat tap inside that window therefore does not start a
 * second playback.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class FileItemClickListener implements AdapterView.OnItemClickListener {final MainActivity activity;
    FileItemClickListener(MainActivity parentActivity) {
        activity = parentActivity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.scrollLoading) return;
        // Positions at or past the list size are ignored; with 3 recordings, only positions 0 to 2
        // pass.
        if (activity.recordList == null || activity.recordList.size() <= position) return;
        activity.scrollLoading = true;
        RecordingEntry recording = (RecordingEntry) activity.recordList.get(position);
        // Thumbnail work is stopped before the activity hands off to playback.
        activity.stopThumbnail();
        Log.i(MainActivity.TAG, "contents2 :" + recording.filePath);
        Intent intent = new Intent();
        intent.putExtra("isLive", false);
        intent.putExtra("file_path", recording.filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(activity, PlaybackActivity.class);
        activity.startActivity(intent);
        activity.uiHandler.postDelayed(new FileClickResetRunnable(this), 500L);
	}
}
