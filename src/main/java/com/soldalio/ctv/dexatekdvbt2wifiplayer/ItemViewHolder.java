/*
 * Caches the three child views of one recording grid row, so VideoGridAdapter.getView can rebind a
 * recycled row without repeating its findViewById lookups.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 视图项容器
 * 用于缓存一些不必要的频繁的getview操作。
 */
class ItemViewHolder {

	final VideoGridAdapter adapter;
	ItemViewHolder(VideoGridAdapter adapter) {
		this.adapter = adapter;
	}

	TextView fileNameView;

	TextView durationView;

	ImageView thumbnailView;
}
