/*
 * Adapter that turns a list of EventInfo objects into list rows showing a start time and a title.
 * Rows are inflated once and reused through an EventViewHolder kept in the view tag. Each getView
 * call fills the texts, picks colours from startInDay, marks the row of the first item whose
 * present flag is set as selected, and finally passes the row to the EventSelectListener if one is
 * registered. setItems only swaps the list reference and does not call notifyDataSetChanged.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ePg活动事件列表适配器 :
 * 
 */
public class EpgEventAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * 上下文 ， 获得资源池要用
	 */
	private Context context = null;
	/**
	 * 子项初始数据源
	 */
	private ArrayList items = null;
	/**
	 * PrefsManager 对象， 公共函数库
	 */
	public PrefsManager utils = null;
	/**
	 * 选中时事件 （单击选中）
	 */
	private EventSelectListener itemListener = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public EpgEventAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		utils = PrefsManager.getInstance(context);
	}

	/**
	 * 转换时间格式
	 * 
	 * @param time
	 * @return
	 */
	private String formatTime(String time) {
		// Reads the leading HH:mm with English rules and reformats it with a formatter for the
		// configured locale. parse ignores trailing text, so "19:32:00" becomes 19:32; a string
		// that does not start with a time prints a stack trace and yields null.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm",
				Locale.ENGLISH);
		SimpleDateFormat locDateFormat = new SimpleDateFormat("HH:mm", context
				.getResources().getConfiguration().locale);
		String retValue = null;
		try {
			retValue = locDateFormat.format(sDateFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * 取得选中行
	 * 
	 * @return
	 */
	public int getSelectedPosition() {
		// Linear scan that returns the index of the first item with present set, or -1 when none
		// has it or no list is set. getView calls it for every row, so each bind costs one pass
		// over the list.
		int retpos = -1;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				EventInfo item = (EventInfo) items.get(i);
				if (item.present) {
					return i;
				}
			}
		}
		return retpos;
	}

	/**
	 * 设置选中监听
	 * 
	 * @param itemListener
	 */
	public void setItemListener(EventSelectListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * 设置数据源
	 * 
	 * @param items
	 */
	public void setItems(ArrayList items) {
		this.items = items;

	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? 0 : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventViewHolder holder = null;
		// A new row is inflated only when the list offers no recycled view; the holder saved in
		// the tag lets later reuse skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.epgex_event_info_item, null);
			holder = new EventViewHolder(this);
			holder.startTimeView = (TextView) convertView
					.findViewById(R.id.event_starttime);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.event_info);

			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		// With no list set, the row is returned with whatever text it already shows.
		if (holder.infoView != null && items != null) {
			EventInfo eventInfo = (EventInfo) items.get(position);
			holder.startTimeView.setText(formatTime(utils
					.toDisplayTime(eventInfo.startTime)));
			holder.infoView.setText(eventInfo.title);

			// Items that do not start in the displayed day draw both texts in the disable colour;
			// otherwise the time and the title get separate normal colours.
			if (!eventInfo.startInDay) {
				holder.startTimeView.setTextColor(PrefsManager.getColor(context,
						R.color.esg_event_begin_time_disable_color));
				holder.infoView.setTextColor(PrefsManager.getColor(context,
						R.color.esg_event_begin_time_disable_color));
			} else {
				holder.startTimeView.setTextColor(PrefsManager.getColor(context,
						R.color.esg_event_begin_time_color));
				holder.infoView.setTextColor(PrefsManager.getColor(context,
						R.color.epg_event_normal));
			}

			// Selection is set both ways on every bind, because a recycled row may still carry the
			// state from the position it showed before.
			if (getSelectedPosition() == position) {
				convertView.findViewById(R.id.event_info).setSelected(true);
			} else {
				convertView.findViewById(R.id.event_info).setSelected(false);
			}
			// The listener runs after all default styling, so anything it changes on the row takes
			// effect.
			if (itemListener != null) {
				itemListener.bindEvent(convertView, position, eventInfo);
			}

		}
		return convertView;
	}

}
