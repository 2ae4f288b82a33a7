package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the record grid's thumbnails in the background, one file at a time, through the thumbnail
 * session: MainActivity.openTsFile opens the file there, the engine writes a frame image of it,
 * and MainActivity keeps the image's path and the duration in the thumbnail cache and then wakes
 * the loader, which decodes the image into the cache entry and redraws the grid.
 */
class ThumbnailLoader {

	/** Longer than the 10 s MainActivity gives the engine for one thumbnail. */
	private static final long WAIT_MS = 15000;

	final VideoGridAdapter adapter;
	final MainActivity activity;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private ArrayList items = null;
	private int startIndex = 0;
	private int endIndex = -1;
	private TsFileCallback pending = null;

	ThumbnailLoader(VideoGridAdapter adapter, Context context) {
		this.adapter = adapter;
		this.activity = (MainActivity) context;
	}

	/**
	 * The adapter's recordings. On a page that is not the last one the adapter then sets the
	 * index loading goes on from.
	 */
	synchronized void setItems(ArrayList items, boolean lastPage) {
		this.items = items;
	}

	synchronized void setStartIndex(int index) {
		startIndex = index;
	}

	/**
	 * Loads the thumbnails that are not in the cache yet, of the recordings first to last.
	 */
	synchronized void loadRange(int first, int last) {
		startIndex = first;
		endIndex = last;
		worker.execute(this::loadPending);
	}

	/**
	 * Stops the loading: the range is dropped, and a wait for the thumbnail session ends. The next
	 * loadRange starts again.
	 */
	void reload() {
		TsFileCallback callback;
		synchronized (this) {
			endIndex = -1;
			callback = pending;
		}
		if (callback != null) {
			synchronized (callback) {
				callback.notifyAll();
			}
		}
	}

	private void loadPending() {
		while (true) {
			String path;
			TsFileCallback callback = new TsFileCallback();
			synchronized (this) {
				if (items == null || startIndex > endIndex || startIndex >= items.size()) {
					return;
				}
				path = ((RecordingEntry) items.get(startIndex++)).filePath;
				RecordingEntry cached = PrefsManager.findCacheInfo(adapter.thumbnailManager.thumbnailDurations, path);
				if (cached != null && cached.thumbnail != null) {
					continue;
				}
				pending = callback;
			}
			// False once the record tab is left: the range is given up.
			if (!activity.openTsFile(path, callback)) {
				return;
			}
			synchronized (callback) {
				try {
					callback.wait(WAIT_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
			// The entry's path is the image the engine wrote.
			RecordingEntry cached = PrefsManager.findCacheInfo(adapter.thumbnailManager.thumbnailDurations, path);
			if (cached != null && cached.filePath != null) {
				cached.thumbnail = BitmapFactory.decodeFile(cached.filePath);
				activity.runOnUiThread(adapter::notifyDataSetChanged);
			}
		}
	}
}
