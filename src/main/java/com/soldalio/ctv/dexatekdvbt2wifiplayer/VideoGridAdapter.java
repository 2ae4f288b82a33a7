/*
 * Feeds a grid of recorded video files, binding each row's title or file name, its duration and
 * its thumbnail. Data arrives through setData, which gives the same list to a ThumbnailLoader.
 * loadVisibleThumbnails asks that loader to load the on-screen range, and refresh asks it to
 * reload. getView looks up cached duration and thumbnail info in the PrefsManager instance's
 * thumbnailDurations and shows blanks until that info exists. Each newly inflated row registers a
 * pre-draw listener that reports the thumbnail view's size back to that manager.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 录像视频文件的适配器
 */
public class VideoGridAdapter extends BaseContextAdapter{

	/** 视图项的资源入口 */
	private int itemLayoutId;

	/** 存放要载入视图的所有数据项的列表 */
	private ArrayList items = null;

	@SuppressWarnings("rawtypes")
	private HashMap thumbnailCache = null;

	/** 视频缩略图管理器 */
	PrefsManager thumbnailManager = null;;

	/** 视频录像文件的“录像中”的标签 */
	private String recordingLabel = null;

	private ThumbnailLoader loader = null;
	
	private Context context2;

	/** 视图项的填充器 */
	private LayoutInflater inflater; 

	
	/**
	 * 刷新适配的数据项
	 */
	public void refresh(){
		// loader is created in the constructor, so this and the other loader calls work on any
		// constructed adapter.
		loader.reload();
	}
	
	public void loadVisibleThumbnails(AbsListView lv) {
		int first = lv.getFirstVisiblePosition();
		int last = lv.getLastVisiblePosition();
		
		// A negative position, as reported by a list with no child rows, skips loading.
		if(first < 0 || last < 0){
			return;
		}

		Log.i("VideoGridAdapter", "First pos:"+first+"          last pos:"+last);

		loader.loadRange(first, last);
	}

	public void setData(ArrayList items, boolean lastPage, Integer nStartIndex) {
		this.items = items;
		loader.setItems(items, lastPage);
		// The start index is passed on only for a non-final page with an index given. For example,
		// setData(list, false, 40) sets start 40, while setData(list, true, 40) ignores the 40.
		if(lastPage == false && nStartIndex != null){
			loader.setStartIndex(nStartIndex);
		}
		notifyDataSetChanged();
	}

	public void setBusy(boolean busy) {
	}

	public VideoGridAdapter(Context context, int itemLayoutId){
		super(context);
		this.context2 = context;
		// The shared PrefsManager instance is the thumbnail manager that getView reads from and
		// the pre-draw listeners write sizes to.
		thumbnailManager = PrefsManager.getInstance(this.context2);
		this.itemLayoutId = itemLayoutId;
		this.inflater = LayoutInflater.from(context);
		recordingLabel = PrefsManager.getString(this.context2, R.string.str_recording);		

		thumbnailCache = new HashMap();
		loader = new ThumbnailLoader(this, context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn before setData.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutId, null);
			holder = new ItemViewHolder(this);
			holder.fileNameView = (TextView) convertView.findViewById(R.id.file_name);
			holder.durationView = (TextView) convertView.findViewById(R.id.during_time);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.iv_thumbnail);

			ImageView thumbnail_ImageView = holder.thumbnailView;
			ViewTreeObserver vto = thumbnail_ImageView.getViewTreeObserver();
			// Registered once per inflated row; recycled rows keep the listener they were given
			// when first created.
			vto.addOnPreDrawListener(new ThumbnailPreDrawListener(this, thumbnail_ImageView));

			convertView.setTag(holder); 
		} else {
			holder= (ItemViewHolder) convertView.getTag();
		}

		// Placeholder row with the recording label and a 1-based number, so position 0 shows the
		// label followed by 1.
		if(items == null){
			//文件名称
			holder.fileNameView.setText(recordingLabel+" "+(position+1));
			//文件播放时间
			holder.durationView.setText("");
			holder.thumbnailView.setImageBitmap(null);
		} else {
			RecordingEntry recordingFile = (RecordingEntry) items.get(position);	
			// 结果未被使用
			recordingFile.filePath.hashCode();
			//文件名称
			if(recordingFile.title.length() == 0){
				holder.fileNameView.setText(recordingFile.fileName);
			} else {
				holder.fileNameView.setText(recordingFile.title);
			}
			//文件播放时间
			RecordingEntry videoFileCacheInfo = null;

			// A failed lookup is printed and treated as no cache info, so the row shows no
			// thumbnail and no duration.
			try {
				videoFileCacheInfo = PrefsManager.findCacheInfo(thumbnailManager.thumbnailDurations, recordingFile.filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(videoFileCacheInfo != null && videoFileCacheInfo.thumbnail != null) {
				//设置缩略图信息
				holder.thumbnailView.setImageBitmap(videoFileCacheInfo.thumbnail);
				// Both branches set FIT_CENTER, so a recycled row always has the same scale type
				// whatever it showed before.
				holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				holder.thumbnailView.setImageBitmap(null);
				holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			//设置该文件播放时长
			if(videoFileCacheInfo != null && videoFileCacheInfo.duration != null) {
				holder.durationView.setText(videoFileCacheInfo.duration);
			} else {
				holder.durationView.setText("");
			}
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
