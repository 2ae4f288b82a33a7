/*
 * Shows a full-screen, focusable popup holding a list of regions. The constructor inflates the
 * layout, attaches a RegionListAdapter that reads this object's regions field, and creates the
 * PopupWindow. Callers supply data with setRegions and a row handler with setOnItemClickListener,
 * then use show, isShowing and dismiss. selectRegionByName moves the list selection to the entry
 * whose name matches.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 选择区域列表的弹出窗口
 */
public class RegionPopup {
	static public int MODE_FIRST = 0;
	static public int MODE_SECOND = 1;

	Context context = null;

	ArrayList regions = null;
	private PopupWindow popup = null;
	private LinearLayout contentView = null;
	private ListView regionList = null;
	private int screenWidth = 0, screenHeight = 0;

	/**
	 * The context is cast to Activity here and in show, so it must be an Activity.
	 */
	public RegionPopup(Context context) {
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().
		getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		contentView = (LinearLayout) ((LayoutInflater) 
			this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.region_list, null);
		
		RegionListAdapter countryListAdapter = new RegionListAdapter(this,
				context, R.layout.region_item);
		regionList = (ListView) contentView
				.findViewById(R.id.regionlist);
		regionList.setAdapter(countryListAdapter);
		// Passing true makes the popup focusable, so its list receives key and touch input ahead
		// of the activity.
		popup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		// A background drawable is set so the PopupWindow reacts to outside touches and the back
		// key.
		popup.setBackgroundDrawable(new BitmapDrawable());
		
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		regionList.setOnItemClickListener(l);
	}

	/**
	 * 根据区域名选择区域列表项
	 * @param regionName 区域名
	 */
	public void selectRegionByName(String regionName){
		// Returns without change until regions has been set.
		if(regions == null || regionList == null){
			return;
		}
		Log.i("ciLog", "setSelectedItemByRegionName: "+regionName);
		int index = -1;
		for(index = 0; index < regions.size(); index++){
			ChannelEntry channellist = (ChannelEntry)regions.get(index);
			if(channellist.name.equals(regionName)){
				Log.i("ciLog", "found region name, index is "+index);
				break;
			}
		}
		// The loop leaves index equal to size when nothing matched; with 3 regions and no match,
		// index ends at 3 and becomes -1.
		if(index == regions.size()){
			index = -1;
		}
		regionList.setSelection(index);
	}

	/**
	 * 设置要在列表中显示的区域数据
	 * @param regionNodes 要显示的区域数据
	 */
	public void setRegions(ArrayList regionNodes) {
		regions = regionNodes;
	}

	/**
	 * 判断是否正在显示弹出窗口
	 * @return 是否正在显示
	 */
	public boolean isShowing(){
		return popup.isShowing();
	}

	/**
	 * 显示此弹出窗口
	 */
	public void show() {
		if (popup != null) {
			if (popup.isShowing() != true) {
				// Shown centred on the activity's decor view with a y offset of 1.
				popup.showAtLocation(((Activity)context).getWindow().getDecorView(),Gravity.CENTER ,0,1);			
			}
		}
	}

	/**
	 * 以程序方式关闭此弹出窗口
	 */
	public void dismiss() {
		popup.dismiss();
	}	
}
