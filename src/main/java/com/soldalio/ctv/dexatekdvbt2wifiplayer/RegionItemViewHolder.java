/*
 * Caches the name, flag and standard-flag views of one region row, for reuse by
 * RegionListAdapter.getView.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.ImageView;
import android.widget.TextView;

class RegionItemViewHolder {

	final RegionListAdapter adapter;

	RegionItemViewHolder(RegionListAdapter adapter) {
		this.adapter = adapter;
	}
	
	TextView nameView;

	ImageView flagView;

	ImageView standardFlagView;
}
