/*
 * Supplies rows for the region ListView inside RegionPopup. It reads the owner's regions field on
 * every call and keeps no copy, so whatever RegionPopup.setRegions stored is what getCount and
 * getView see. Each row is inflated once and its child views are cached in a RegionItemViewHolder
 * tag. The row is then rebound from a ChannelEntry: a localized or literal name, a flag image and
 * a standard flag image.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 区域列表的数据适配器
 */
class RegionListAdapter extends BaseAdapter {

	final RegionPopup owner;
	public RegionListAdapter(RegionPopup owner, Context context, int resource) {
		super();
		this.owner = owner;
		itemLayoutId = resource;
		inflater = LayoutInflater.from(context);
	}

	private int itemLayoutId;

	private LayoutInflater inflater; 

	@Override
	public int getCount() {
		// A null regions list counts as empty, so the ListView draws no rows before setRegions has
		// been called.
		return owner.regions == null ? 0 : owner.regions.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions and follow an entry only while the list keeps its order.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionItemViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutId, null);
			holder = new RegionItemViewHolder(this);
			holder.nameView = (TextView) convertView.findViewById(R.id.region_name);
			holder.flagView = (ImageView)convertView.findViewById(R.id.region_flag_id);
			holder.standardFlagView = (ImageView)convertView.findViewById(R.id.standard_flag);
			convertView.setTag(holder); 
		} else {
			// Recycled rows already carry their holder from the tag set when they were first
			// inflated.
			holder = (RegionItemViewHolder) convertView.getTag();
		}
		ChannelEntry map = (ChannelEntry) owner.regions.get(position);		
		if(holder.nameView != null){
			// A nameResId of -1 marks an entry with no string resource, so its literal name is
			// shown instead.
			if(map.nameResId == -1){
				holder.nameView.setText(map.name);
			} else {
				holder.nameView.setText(PrefsManager.getString(owner.context, map.nameResId));
			}
		}
		// With -1, the flag view is cleared. The standard flag view keeps whatever image it already
		// holds, including one from a recycled row.
		if(holder.flagView != null){
			if(map.flagResId != -1){
				holder.flagView.setImageResource(map.flagResId);
			} else {
				holder.flagView.setImageDrawable(null);
			}
		}
		if(holder.standardFlagView != null && map.standardFlagResId != -1){
			holder.standardFlagView.setImageResource(map.standardFlagResId);
		}

		return convertView;
	}
}
