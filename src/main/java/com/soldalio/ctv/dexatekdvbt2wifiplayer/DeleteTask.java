package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a recording in the background: the file and its thumbnail (the cache entry and the image
 * the engine wrote). Then the progress dialog closes and the recording leaves the record grid.
 */
class DeleteTask extends AsyncTask<Void, Void, Boolean> {
    final MainActivity activity;
    final Context context;
    final String path;
    final int position;
    DeleteTask(MainActivity activity, Context context, String path, int position) {
        this.activity = activity;
        this.context = context;
        this.path = path;
        this.position = position;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean deleted = new File(path).delete();
        PrefsManager prefs = PrefsManager.getInstance(context);
        RecordingEntry cached = PrefsManager.findCacheInfo(prefs.thumbnailDurations, path);
        if (cached != null) {
            prefs.thumbnailDurations.remove(path);
            new File(cached.filePath).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (activity.progressDialog2 != null) {
            activity.progressDialog2.dismiss();
            activity.progressDialog2 = null;
        }
        if (deleted) {
            activity.recordList.remove(position);
            activity.recordGridAdapter.notifyDataSetChanged();
        }
        activity.scanResultHandler = null;
    }
}
