/*
 * Background job that builds one day's program lists for a set of channels. doInBackground walks
 * the copied channel list, sends activity.session one "programex" query per channel for the date
 * held in activity.streamCalendar, and turns each returned row into an EventInfo. results holds
 * one list per channel, in channel order. onPostExecute then runs on the UI thread: it installs
 * results as activity.eventGroups and posts message 3 to uiHandler when the handler exists and the
 * activity is visible, or calls endGetEpg when the activity is hidden. requestStop sets a flag
 * that both loops check and cancels the task, after which AsyncTask runs onCancelled instead of
 * onPostExecute.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.AsyncTask;
import android.util.Log;

import com.soldalio.cipl.CSplitBlob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 获取EPG相关的任务
 * 
 *
 */
public class EpgFetchTask extends AsyncTask<Void, Integer, Void> {
	
	final EpgListActivity activity;
	/**
	 * 频道列表，由外部生成
	 */
	private ArrayList channels = null;
	/**
	 * 对应频道列表的节目表
	 */
	private ArrayList results = null;
	/**
	 * 是否要求停止
	 */
	private boolean cancelled = false;
	
	public EpgFetchTask(EpgListActivity a, ArrayList chInfos) {
		this.activity = a;
		if (chInfos == null) {
			channels = new ArrayList();
		} else {
			// This is a shallow copy: later adds or removes on the caller's list do not change
			// which channels are fetched, but the ChannelInfo objects are shared. A null argument
			// gives an empty list, and so empty results.
			channels = (ArrayList) chInfos.clone();
		}
	} 
	
	private void loadEvents() {
		/** 获得当前日期的零点 */
		GregorianCalendar startCalendar = (GregorianCalendar) activity.streamCalendar.clone();
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		startCalendar.set(Calendar.MILLISECOND, 0);
		GregorianCalendar endCalendar = (GregorianCalendar) startCalendar.clone();
		endCalendar.add(Calendar.DATE, 1);

		Log.i("EpgListActivity", "mStreamCalendar-->" + activity.streamCalendar.toString());
		// Builds an unpadded year-month-day string for the query; Calendar.MONTH is zero-based,
		// hence the +1, so month index 0 and day 3 give "<year>-1-3".
		String strDate = activity.streamCalendar.get(Calendar.YEAR) + "-"
				+ (activity.streamCalendar.get(Calendar.MONTH) + 1) + "-"
				+ activity.streamCalendar.get(Calendar.DAY_OF_MONTH);
		Log.i("EpgListActivity", "display event info --- " + strDate);

		results = new ArrayList();
		Log.i("EpgListActivity", "before get event count ================>");
		
		int totalEvents = 0;
		int currentEvents = 0;
		//收集各频道的事件节目表存入到results中
		for (int i = 0; i < channels.size() && !cancelled; i++) {
			ChannelInfo chInfo = (ChannelInfo) channels.get(i);
			// An empty list is added so that results.get(i) still belongs to channels.get(i).
			if (chInfo == null) {
				results.add(new ArrayList());
				Log.e("EpgListActivity", "chInfo==null, i=" + i);
				continue;
			}
			// Sends "programex <channelId> <date>" to the session; each row of the reply becomes
			// one event.
			CSplitBlob spBlob = activity.session.show("programex " + chInfo.channelId + " " + strDate);
			// The same empty placeholder is added when the session returns nothing, keeping the
			// indexes aligned.
			if (spBlob == null) {
				results.add(new ArrayList());
				Log.e("EpgListActivity", "spString==null, i=" + i+"chInfo.channelId="+chInfo.channelId);
				continue;
			}
			ArrayList chEvents = new ArrayList();
			int count = spBlob.getNumberRows();
			Log.i("EpgListActivity", "[" + chInfo.name + "] event count is " + count);

			totalEvents += count;

			// Reply columns read here are 0 for the title, 1 for the content, 2 for the start time
			// and 3 for the end time; the raw time strings are stored unchanged.
			for (int j = 0; j < count && !cancelled; j++) {
				String cur_start_time = spBlob.getItem(j, 2);
				String cur_end_time = spBlob.getItem(j, 3);
				activity.prefs.parseStreamTime(cur_start_time);
				activity.prefs.parseStreamTime(cur_end_time);
				String cur_evt_name = spBlob.getItem(j, 0);
				String cur_evt_content = spBlob.getItem(j, 1);

				EventInfo evtInfo = new EventInfo();
				evtInfo.channelId = chInfo.channelId;
				evtInfo.title = cur_evt_name;
				evtInfo.content = cur_evt_content;

				evtInfo.startTime = cur_start_time;
				evtInfo.endTime = cur_end_time;

				chEvents.add(evtInfo);

				currentEvents++;
			}
			Log.i("EpgListActivity", "curevt: " + currentEvents);
			results.add(chEvents);
		}
	}
	
	protected Void refreshEvents(Void... params) {
		Log.i("EpgListActivity", "RefreshEvtTask------------------------------->" + 1);
		loadEvents();
		Log.i("EpgListActivity", "RefreshEvtTask------------------------------->" + 2);
		return null;
	}


    
    /**
     * 请求任务结束
     */
    public void requestStop() {
    	cancelled = true;
    	this.cancel(true);
    }
    
    protected void applyResult(Void result) {
		super.onPostExecute(result);
		Log.i("EpgListActivity", "[GetEPGTask] onPostExecute-------------------------------> result: " + result);
		// 完成加载事件数据，转到UI线程填充数据
		if (activity.uiHandler != null && activity.isVisibleToUser) {
			if(activity.eventGroups!=null){
				activity.eventGroups.clear();
			}
			activity.eventGroups = results;
			activity.uiHandler.sendEmptyMessageDelayed(3,0);
		}
		// When the activity is hidden, the fetched data is not installed and endGetEpg is called
		// instead.
		if(!activity.isVisibleToUser){
			activity.endGetEpg(); 
		}
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		return refreshEvents(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i("EpgListActivity", "[GetEPGTask] onCancelled------------------------------->");
	}

	@Override
	protected void onPostExecute(Void result) {
		applyResult(result);
	}
    
}
