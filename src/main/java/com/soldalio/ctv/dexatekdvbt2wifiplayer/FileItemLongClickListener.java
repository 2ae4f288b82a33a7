/*
 * On a long press of a recording, shows a dialog that asks to confirm its deletion. The OK button
 * hands the title, message, file path and position to DeleteConfirmListener, which performs the
 * deletion.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MainActivity activity;
	FileItemLongClickListener(MainActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Every path returns true, so the long press is consumed even when the position is out of
    // range.
    if (activity.recordList == null || activity.recordList.size() <= position) return true;
    RecordingEntry recording = (RecordingEntry) activity.recordList.get(position);
    String path = recording.filePath;
    String title = PrefsManager.getString(activity, R.string.str_delete);
    String recordingName = recording.title;
    // A recording with a null or empty title is named from str_recording plus its 1-based
    // position; position 2 gives that text followed by " 3".
    if (recordingName == null || recordingName.length() == 0) {
        recordingName = PrefsManager.getString(activity, R.string.str_recording) + " " + (position + 1);
    }
    String ok = PrefsManager.getString(activity, R.string.str_ok);
    String cancel = PrefsManager.getString(activity, R.string.str_cancel);
    // The question mark is added only in the confirm dialog; the progress dialog later receives
    // this message without it.
    String message = title + " \"" + recordingName + " \"";
    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(title)
    .setIcon(android.R.drawable.ic_dialog_alert)
    .setMessage(message + "?")
     .setNegativeButton(cancel, null)
    .setPositiveButton(ok, new DeleteConfirmListener(this, title, message, path, position))
    .create().show();
    return true;
	}

}
