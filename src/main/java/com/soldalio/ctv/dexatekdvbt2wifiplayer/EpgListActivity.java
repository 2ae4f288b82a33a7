/*
 * Shows a full-screen program guide for the stream's current day. It has a channel-name column on
 * the left, one horizontally scrolling row of event blocks per channel, a 30-minute time bar on
 * top and a marker at the current stream time. onCreate builds the static frame and the time bar.
 * startGetEpg starts an EpgFetchTask over the channel list from prefs. refreshEpg then rebuilds
 * the channel column from channelEvents and the event grid from eventGroups, pairing the two by
 * index and using selectedIndex for both the highlight and the taller row. Horizontal positions
 * use 3 * 82 / 30 = 8.2 px per minute of the day, so a full row (ending at 23:45) is 11685 px
 * wide. onResume registers the session listeners and starts a one-second clock timer, and onPause
 * undoes both.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;

@SuppressLint("ResourceAsColor")
public class EpgListActivity extends BaseActivity {

	/**
	 * Filled on first load with the first event's title, times and description, inside the 150 px
	 * tall scroll view built in buildLayout.
	 */
	TextView descriptionView; // Shows event description
	/**
	 * Rebuilt in layoutEvents with one entry per element of eventGroups, so index i matches event
	 * row i and channel row i.
	 */
	RelativeLayout[] channelRows; // Each row represents a channel
	String selectedChannel;

	/**
	 * Set by startGetEpg once a fetch is launched and cleared by endGetEpg.
	 */
	private boolean isRefreshing = false; // Used to prevent re-entry while
											// fetching data
	private Toast toast = null;

	/**
	 *  ===========================================================================
	 *		Layout and UI Components
	 *  ===========================================================================
	 */
	private RelativeLayout rootLayout = null;        // Main container

	/**
	 * Never assigned in the code here, so it stays null.
	 */
	private TextView infoText = null;

	TextView progressText = null;        // Shows loading state

	TextView statusText;

	/**
	 * Holds the timeline built by buildTimeline; its scroll changes go to scrollListenerA.
	 */
	SyncHorizontalScrollView timeBarScroll = null;        // Scroll for time bar
														  // (top)

	SyncVerticalScrollView channelScroll = null;        // Channel list scroll
														// view

	SyncVerticalScrollView eventScroll = null;        // Event grid scroll view

	/**
	 * Recreated on every layoutEvents call, so any reference to the previous instance is stale
	 * after a refresh.
	 */
	SyncHorizontalScrollView eventHorizontalScroll = null;        // Horizontal
																  // scroll for
																  // events

	ImageView timelineMarker = null;         // Marker for current time

	/**
	 * Its clicks go to returnClickListener.
	 */
	private ImageButton returnButton = null;
	/**
	 * preDayButton and nextDayButton use preDayClickListener and nextDayClickListener, laid out on
	 * either side of dateText.
	 */
	private ImageButton preDayButton = null;
	private ImageButton nextDayButton = null;

	/**
	 * Shows month, day and weekday of streamCalendar, drawn blue when that day equals
	 * todayCalendar and white otherwise.
	 */
	TextView dateText = null;

	RelativeLayout eventContainer = null;            // All event widgets go
													 // here
	LinearLayout channelColumn = null;               // Left column layout
													 // (channel names)

	/**
	 *  ===========================================================================
	 *		Data & State Variables
	 *  ===========================================================================
	 */

	GregorianCalendar streamCalendar = new GregorianCalendar(); // Current
																// displayed day
																// (Stream
																// time)
	GregorianCalendar todayCalendar = null; // Day of the stream time at creation

	/**
	 * -1 means no channel row is highlighted; when it matches an index, both the channel name and
	 * its event row get the blue background and 52 dp height.
	 */
	int selectedIndex = -1;         // Currently selected channel index
	/**
	 * View id of the event block highlighted on first load.
	 */
	int firstEventId = 0;

	/**
	 * Filled from the default display in buildLayout.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;

	int pendingIndex = -1;

	Timer refreshTimer = null;
	private Timer clockTimer = null;

	/**
	 * Upper bound that onProgramUpdate compares against getListHeight() - 1.
	 */
	static int ROW_LIMIT = 65536;
	private EpgDataSource playbackState = new EpgDataSource();

	private boolean resultSet = false;

	/**
	 * ===========================================================================
	 *		Progress Bar and UI Components
	 * ===========================================================================
	 */
	RelativeLayout progressContainer = null;
	private ProgressBar loadingBar = null;
	ProgressBar progressBar = null;
	Timer tickTimer = null;

	/**
	 * ===========================================================================
	 *		Internal Variables
	 * ===========================================================================
	 */
	int minutesPerSlot = 60;

	/**
	 * 600 seconds. Events lasting longer than this show their title; shorter or equal ones show
	 * "...".
	 */
	private final int longEventSeconds = 10 * 60;    // Threshold for long
													 // event display

	private ResumeHelper resumeHelper = new ResumeHelper();
	/**
	 * Listeners A to D are attached to timeBarScroll, eventHorizontalScroll, channelScroll and
	 * eventScroll respectively.
	 */
	private QuadIntListener scrollListenerA = new EpgListScrollListener(this);
	private QuadIntListener scrollListenerB = new ChannelScrollListener(this);
	private QuadIntCallback scrollListenerC = new HeaderScrollListener(this);
	private QuadIntCallback scrollListenerD = new EventScrollListener(this);
	String lastQuery = "";
	/**
	 * Message 7 is queued by onServiceInfoUpdated, 1 by onResume and 8 after each layoutEvents.
	 * Messages 6 and 4 are removed in onPause and onDestroy.
	 */
	final Handler uiHandler = new EpgListHandler(this);

	/**
	 * Never read or written by the methods shown here.
	 */
	boolean listenerAttached = false;
	/**
	 * True between onResume and onPause.
	 */
	boolean isVisibleToUser = false;

	/**
	 * Button click listeners.
	 */
	View.OnClickListener returnClickListener = new CancelClickListener(
			this);
	/**
	 * Registered on preDayButton in buildLayout.
	 */
	View.OnClickListener preDayClickListener = new DayBackClickListener(
			this);
	/**
	 * Registered on nextDayButton in buildLayout.
	 */
	View.OnClickListener nextDayClickListener = new NextDayClickListener(this);

	int pendingTick = 0;

	/**
	 * Session listener for program update callbacks.
	 */
	ProgramUpdateListener sessionListener = new EpgListProgramUpdateListener(
			this);

	/**
	 * Store the max id of Evt TextView
	 */
	private int eventIdCounter = 100; // Start client event id from this
	/**
	 * Cleared after the first qualifying event of row 0 is highlighted, so later refreshes leave
	 * the description and highlight alone.
	 */
	boolean isFirstLoad = true; // First page load flag

	/**
	 * List of ChannelInfo. startGetEpg replaces it with the prefs channel list, and layoutChannels
	 * turns a null into an empty list.
	 */
	ArrayList channelEvents = null;
	/**
	 * List of per-channel lists of EventInfo, indexed like channelEvents. A null or empty inner
	 * list leaves that row blank.
	 */
	ArrayList eventGroups = null;

	/**
	 * -1 marks the height as not yet computed. Any other value is returned by getListHeight as it
	 * is.
	 */
	int cachedListHeight = -1;

	/**
	 * End a refresh EPG data.
	 */
	final void endGetEpg() {
		// Stops any running fetch, then clears both refresh markers so the next startGetEpg can
		// launch a new task. The progress container is hidden only while onProgramUpdate reports
		// that the list height is within ROW_LIMIT; the spinner is always hidden.
		Log.i("EpgListActivity", "endGetEPG");
		if (refreshTask != null) {
			refreshTask.requestStop();
			Log.i("EpgListActivity", "endGetEPG --- after canceled");
		}

		refreshTask = null;
		isRefreshing = false;

		if (onProgramUpdate()) {
			progressContainer.setVisibility(View.INVISIBLE);
		}

		loadingBar.setVisibility(View.INVISIBLE);

		Log.i("EpgListActivity", "endGetEPG --- leave");
	}

	/**
	 * Non-null only between startGetEpg and the next endGetEpg.
	 */
	private EpgFetchTask refreshTask = null;

	/**
	 * Refresh the channel row and the EPG entries.
	 */
	final void refreshEpg() {
		// Channels must be laid out in the same pass as events so that row heights and the
		// selected highlight line up between the two scroll views.
		layoutChannels();
		Log.i("EpgListActivity", "refreshEPG--layoutEvtlistEx-------------------->1");
		layoutEvents();
		Log.i("EpgListActivity", "refreshEPG--layoutEvtlistEx-------------------->2");
	}

	/**
	 * Render the channel row on the left side of the EPG screen.
	 * <p/>
	 * Creates or refreshes the UI channel rows from the updated channelEvents
	 * data.
	 */
	private void layoutChannels() {
		// Replaces the whole column on each call instead of updating existing rows. A null entry
		// is skipped entirely, which shifts the later names up compared with the event rows, where
		// a null group still gets an empty row.
		int i;
		channelColumn = new LinearLayout(this);
		channelColumn.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams relparamChannel = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		channelScroll.removeAllViews();
		channelScroll.addView(channelColumn, relparamChannel);
		LinearLayout.LayoutParams params;

		if (channelEvents == null) {
			channelEvents = new ArrayList();
		}

		for (i = 0; i < channelEvents.size(); i++) {
			ChannelInfo chanInfo = (ChannelInfo) channelEvents.get(i);
			if (chanInfo != null) {
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// The 50 dp and 52 dp heights must match those used in layoutEvents, or channel
				// names and event rows drift apart as the user scrolls.
				int dp50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, this.getResources().getDisplayMetrics());

				int dp52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						52, this.getResources().getDisplayMetrics());

				TextView chItem = new TextView(this);
				// Ids here equal the channel index, which ChannelClickListener can use to find the
				// tapped channel.
				chItem.setId(i);

				if (i == selectedIndex) {
					chItem.setBackgroundColor(Color.parseColor("#2c87e1"));
					params.height = dp52;
				} else {
					chItem.setBackgroundResource(R.drawable.env_bg);
					params.height = dp50;
				}
				chItem.setTextColor(Color.WHITE);
				chItem.setPadding(20, 0, 0, 0);
				chItem.setGravity(Gravity.CENTER_VERTICAL);
				chItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				chItem.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				chItem.setOnClickListener(new ChannelClickListener(this));
				// Copies the name into a new String object before displaying it.
				chItem.setText(new String(chanInfo.name));

				channelColumn.addView(chItem, params);
			}
		}
	}

	/**
	 * Number of distinct channel groups times minutesPerSlot, cached after the
	 * first computation.
	 */
	final int getListHeight() {
		// Returns 0 without caching when channelEvents is null, so a later call computes it again
		// once data exists.
		int totalheight = 0;
		if (cachedListHeight != -1) {
			totalheight = cachedListHeight;
		} else {
			if (channelEvents == null) {
				return totalheight;
			}

			ArrayList chGroupArray = new ArrayList();
			for (int i = 0; i < channelEvents.size(); i++) {
				ChannelInfo chanInfo = (ChannelInfo) channelEvents.get(i);
				// Groups are keyed by the frequency field, so channels sharing a frequency count
				// once.
				String cTitle = chanInfo.frequency;
				if (!chGroupArray.contains(cTitle)) {
					chGroupArray.add(cTitle);
				}
			}
			// Counts distinct frequencies, with null counted as one value. The result is
			// multiplied by minutesPerSlot: 3 frequencies give 180 with 60-minute slots or 45 with
			// 15-minute slots. After that the cached value is returned until cachedListHeight is
			// set back to -1.
			cachedListHeight = chGroupArray.size() * minutesPerSlot;
			totalheight = cachedListHeight;
		}

		return totalheight;
	}

	/**
	 * Passed amount reported by the store, scaled by minutesPerSlot.
	 */
	final int getPassedHeight() {
		// Not cached, unlike getListHeight. With a collected count of 4 and 15-minute slots the
		// result is 60.
		int passedTime = prefs.getCollectedCount() * minutesPerSlot;
		Log.i("EpgListActivity", "passedTime is " + passedTime);
		return passedTime;
	}

	/**
	 * Build the EPG event rows and event blocks inside eventContainer. Also
	 * draws the event time bar and current time marker.
	 */
	private void layoutEvents() {
		// An unparseable stream time falls back to the device clock, which only affects where the
		// current-time marker is drawn.
		Date passedTime = PrefsManager.parseStreamTime(container.getStreamTime());
		if (passedTime == null) {
			passedTime = new Date();
		}

		// All earlier rows are discarded. Event view ids keep growing across calls because
		// eventIdCounter is never reset.
		eventScroll.removeAllViews();

		RelativeLayout eventLayout = new RelativeLayout(this);
		eventHorizontalScroll = new SyncHorizontalScrollView(this);
		RelativeLayout.LayoutParams relparamHoriScroll = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		eventHorizontalScroll.setHorizontalScrollBarEnabled(false);
		// register a listener so we get told when the user scrolls
		eventHorizontalScroll.setScrollChangedListener(scrollListenerB);
		eventLayout.addView(eventHorizontalScroll, relparamHoriScroll);

		eventScroll.addView(eventLayout, relparamHoriScroll);

		eventContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		eventHorizontalScroll.addView(eventContainer, rParam);

		if (eventGroups == null) {
			eventGroups = new ArrayList();
		}

		// Every group gets a row, even an empty one, so row i always lines up with channel i.
		channelRows = new RelativeLayout[eventGroups.size()];
		RelativeLayout chLayout = null;
		// Right edge of the last event placed, used to close small gaps. It is declared outside
		// the row loop, so it is not reset when a new row starts.
		int lineEndPos = 0;
		int lineTopPos = 0;
		int itemHeightTotal = 0;
		int dp50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				this.getResources().getDisplayMetrics());

		int dp52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
				this.getResources().getDisplayMetrics());
		// Rows are stacked by hand through topMargin: with selectedIndex 1 and dp values of 50 and
		// 52 px, the tops are 0, 50, 102 and 152. itemHeightTotal ends as the full grid height for
		// the marker.
		for (int i = 0; i < eventGroups.size(); i++) {
			chLayout = new RelativeLayout(this);
			channelRows[i] = chLayout;
			RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (i == selectedIndex) {
				itemParam.height = dp52;
			} else {
				itemParam.height = dp50;
			}
			itemHeightTotal += itemParam.height;
			itemParam.leftMargin = 0;
			// 11685 px is 23:45 at 8.2 px per minute, matching the end cut-off used for events
			// below.
			itemParam.width = 11685;
			itemParam.topMargin = lineTopPos;
			lineTopPos += itemParam.height;
			if (i == selectedIndex) {
				chLayout.setBackgroundColor(Color.parseColor("#2c87e1"));
			} else {
				chLayout.setBackgroundResource(R.drawable.env_bg);
			}
			eventContainer.addView(chLayout, itemParam);

			ArrayList chEvtItem = (ArrayList) eventGroups.get(i);
			if (chEvtItem == null || chEvtItem.size() == 0) {
				Log.e("EpgListActivity", "chEvtItem==null || chEvtItem.size==0 --> chIdx=" + i);
				continue;
			}

			EventInfo evtInfo;
			String strInfoText; // short description
			String strInfoDes; // long description
			String startTime;
			String endTime;
			Date current;
			Date today;
			int evtStartXPos;
			int evtEndXPos;
			int evtWidth;
			int curSize = chEvtItem.size();
			for (int j = 0; j < curSize; j++) {
				evtInfo = (EventInfo) chEvtItem.get(j);
				if (evtInfo == null) {
					Log.e("EpgListActivity", "evtInfo==null --> chIdx=" + i + ",evtId="
							+ j);
					continue;
				}

				// The counter advances before the time check, so events that fail to parse still
				// use up an id and the ids are not contiguous.
				eventIdCounter++;
				strInfoText = evtInfo.title;
				strInfoDes = evtInfo.content;
				startTime = evtInfo.startTime;
				endTime = evtInfo.endTime;
				// Start and end strings go through the same stream-time parser as the clock.
				// Either one failing skips the event.
				current = PrefsManager.parseStreamTime(startTime);
				today = PrefsManager.parseStreamTime(endTime);
				if (current == null || today == null) {
					Log.e("EpgListActivity", "event time parse failed --> chIdx=" + i + ",evtId=" + j);
					continue;
				}
				// Rebuilding calendars from the local date fields drops milliseconds, so the
				// comparisons below work in whole seconds.
				GregorianCalendar curCal = new GregorianCalendar(current.getYear() + 1900,
						current.getMonth(), current.getDate(), current.getHours(),
						current.getMinutes(), current.getSeconds());
				GregorianCalendar soCal = new GregorianCalendar(today.getYear() + 1900,
						today.getMonth(), today.getDate(), today.getHours(),
						today.getMinutes(), today.getSeconds());
				// startCal is local midnight of the displayed day. Any event that began earlier
				// (for example the previous evening) is clamped to x = 0.
				GregorianCalendar startCal = (GregorianCalendar) streamCalendar.clone();
				startCal.set(Calendar.HOUR_OF_DAY, 0);
				startCal.set(Calendar.MINUTE, 0);
				startCal.set(Calendar.SECOND, 0);
				startCal.set(Calendar.MILLISECOND, 0);
				GregorianCalendar endCal = (GregorianCalendar) startCal.clone();
				endCal.add(Calendar.DAY_OF_MONTH, 1);
				// The cut-off is 23:45 of the displayed day, where the row ends. An event ending at
				// or after it is drawn to the row end (11685 px) rather than at its own hour and minute.
				endCal.add(Calendar.MINUTE, -15);

				// =============================add event=========================
				BorderTextView evtView = new BorderTextView(this, this);
				evtView.setId(eventIdCounter);

				// convert event time to position
				evtStartXPos = (curCal.get(Calendar.HOUR_OF_DAY) * 60 + curCal
						.get(Calendar.MINUTE)) * 3 * 82 / 30;
				// Worked example: an event from 10:30 to 11:15 gives start (630 * 246) / 30 = 5166
				// and end (675 * 246) / 30 = 5535. Multiplying before dividing keeps the integer
				// truncation to one step.
				evtEndXPos = (soCal.get(Calendar.HOUR_OF_DAY) * 60 + soCal
						.get(Calendar.MINUTE)) * 3 * 82 / 30;

				if (curCal.before(startCal)) {
					evtStartXPos = 0;
				}
				if (soCal.compareTo(endCal) >= 0) {
					evtEndXPos = 11685;
				}

				String debugInfo = "chId=" + evtInfo.channelId + ", " + evtInfo.title +
						", " + evtInfo.content + ", " +
						evtInfo.startTime + ", " + evtInfo.endTime ;

				// Only the hour and minute are used, so an event from another day that is not
				// clamped lands at its own time of day.
				evtWidth = evtEndXPos - evtStartXPos;
				RelativeLayout.LayoutParams eventItemParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				evtView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				evtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				evtView.setPadding(2, 0, 2, 0);
				evtView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				// Tags the block with its channel row index, which BorderTextView can report back
				// on click.
				evtView.setPosition(i);

				// show the event title only for events longer than ten minutes
				long evtTimeRange = (today.getTime() - current.getTime()) / 1000;
				// Worked example: 21:00 to 21:10 is exactly 600 seconds and shows "..."; 21:00 to
				// 21:11 shows the title.
				if (evtTimeRange > this.longEventSeconds) {
					evtView.setText(strInfoText);
				} else {
					evtView.setText("...");
				}
				evtView.setTextColor(0xFFA8A8A8);
				evtView.setMaxLines(2);
				// The listener gets the raw title, times and description, not the combined text
				// built below for first load.
				evtView.setOnClickListener(new EventClickListener(this, evtView,
						strInfoText, startTime, endTime, strInfoDes));

				// Only applies while isFirstLoad is set, in row 0, and when selectedChannel is
				// empty.
				if (isFirstLoad && i == 0 && selectedChannel.equalsIgnoreCase("")) {
					// The time shown is the text after the first space in each stored time string,
					// split into an array.
					String[] start = startTime.split(" ");
					String[] end = endTime.split(" ");

					strInfoText = strInfoText + "      " +
							((startTime == null) ? "" : start[1]);
					strInfoText = strInfoText + " - " +
							((endTime == null) ? "" : end[1]);
					strInfoText = strInfoText + "\n" +
							((strInfoDes == null) ? "" : strInfoDes);

					descriptionView.setText(strInfoText);
					evtView.setBackgroundResource(R.drawable.evt_bg);
					evtView.setTextColor(Color.BLACK);

					this.firstEventId = evtView.getId();

					isFirstLoad = false;
				}

				// Rules for where the block starts, using the previous block's right edge
				// lineEndPos: a block at x = 0 stays there; a block that touches the previous one
				// starts at its own x; a gap of 1 to 4 px is closed by moving the start back
				// (previous end 5166, start 5169: leftMargin 5166 and the width grows by 3); wider
				// gaps or overlaps keep the block's own start and width.
				eventItemParam.width = evtWidth;

				if (evtStartXPos == 0) {
					// The event is under the first time grid
					eventItemParam.leftMargin = evtStartXPos;
				} else if (lineEndPos == evtStartXPos) {
					eventItemParam.leftMargin = evtStartXPos;
					eventItemParam.width = evtEndXPos - eventItemParam.leftMargin;
				} else if (lineEndPos < evtStartXPos &&
						evtStartXPos - lineEndPos < 5) {
					eventItemParam.leftMargin = lineEndPos;
					eventItemParam.width = evtEndXPos - eventItemParam.leftMargin;
				} else {
					eventItemParam.leftMargin = evtStartXPos;
				}
				// Recorded after placement, so the next block compares against where this one
				// really ended, including any gap closing.
				lineEndPos = eventItemParam.leftMargin + eventItemParam.width;
				chLayout.addView(evtView, eventItemParam);
			}
		}

		timelineMarker = new ImageView(this);
		RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		timelineMarker.setBackgroundResource(R.drawable.timeline);
		rightParam.topMargin = 0;
		// Same 8.2 px per minute scale minus 12 px, so the marker graphic centres on the time:
		// 20:00 gives 9840 - 12 = 9828.
		rightParam.leftMargin = (passedTime.getHours() * 60 + passedTime.getMinutes())
				* 3 * 82 / 30 - 13 + 1;
		rightParam.height = itemHeightTotal;
		eventContainer.addView(timelineMarker, rightParam);

		// Message 8 is queued 100 ms later, once the new views exist.
		uiHandler.sendEmptyMessageDelayed(8, 100);
	}

	/**
	 * Asks the session for the present programme of the current channel (id -1 when no prefs
	 * exist) and formats only the first row as title, start and end time, then description on a
	 * new line. It returns "" when the query gives nothing or zero rows.
	 */
	final String getProgramPresentText() {
		int curChannelId = -1;
		if (prefs != null) {
			curChannelId = prefs.getCurrentChannelId();
		}
		String strPresentText = null;
		CSplitBlob sb = session.show("programpresent " + curChannelId);
		if (sb == null) {
			strPresentText = "";
		} else {
			int nRow = sb.getNumberRows();
			for (int i = 0; i < nRow; i++) {
				String strEvtTitle = sb.getItem(i, 0);
				String strEvtDes = sb.getItem(i, 1);
				String strDateStart = sb.getItem(i, 2);
				String strDateEnd = sb.getItem(i, 3);
				String strText;
				// Missing dates give empty arrays, and a date with no space leaves a one-element
				// array; both show as an empty time.
				String[] start = (strDateStart == null) ? new String[0] : strDateStart.split(" ");
				String[] end = (strDateEnd == null) ? new String[0] : strDateEnd.split(" ");

				strText = strEvtTitle + "      " + ((start.length < 2) ? ""
						: start[1]);
				strText = strText + " - " +
						((end.length < 2) ? "" : end[1]);
				strText = strText + "\n" +
						((strEvtDes == null) ? "" : strEvtDes);
				strPresentText = strText;
				break;
			}
			if (strPresentText == null) {
				strPresentText = "";
			}
		}

		return strPresentText;
	}

	/**
	 * Returns the position of the first ChannelInfo whose channelId equals the store's current
	 * channel, skipping null entries. It returns -1 for a null or empty list or when nothing
	 * matches.
	 */
	int findCurrentChannelIndex(ArrayList channelsData) {
		int iRet = -1;
		// -2 is used while no store exists, and the method returns -1 when no channel id
		// matches.
		int currentChannelId = -2;
		if (prefs != null) {
			currentChannelId = prefs.getCurrentChannelId();
		}

		if (channelsData != null && channelsData.size() > 0) {
			int size = channelsData.size();
			ChannelInfo oChanInfo;
			for (int i = 0; i < size; i++) {
				oChanInfo = (ChannelInfo) channelsData.get(i);
				if (oChanInfo != null && oChanInfo.channelId == currentChannelId) {
					iRet = i;
					break;
				}
			}
		}

		return iRet;
	}

	/**
	 * 24-hour hours and minutes in the default locale and time zone, for example 23:30 or 00:00.
	 */
	public static String formatTime(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
		return fmt.format(date);
	}

	/**
	 * Must run before any layout so program-update and stream-time callbacks reach this activity.
	 * onPause clears both registrations and onResume sets them again.
	 */
	private void bindSessions() {

		container.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(sessionListener);
		container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);
	}

	/**
	 * Build main layout hierarchy for top bar, channel list, and event grid
	 */
	private void buildLayout() {

		// Ids assigned here are what the RelativeLayout rules refer to: 40 top bar, 38
		// description, 41 bottom bar, 97 time bar, 99 previous-day button, 50 date, 55 channel
		// column. Changing one without its BELOW, ABOVE or RIGHT_OF users breaks the layout.
		rootLayout.setBackgroundColor(Color.parseColor("#000000"));

		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		RelativeLayout relTop = new RelativeLayout(this);
		RelativeLayout.LayoutParams rParamFullParent = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParamFullParent.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rParamFullParent.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// The display size is read once here; the top and bottom bars are fixed to that width.
		rParamFullParent.width = screenWidth;
		relTop.setId(40);
		relTop.setBackgroundResource(R.drawable.epg_top_bg);
		rootLayout.addView(relTop, rParamFullParent);

		LinearLayout linelayout = new LinearLayout(this);
		RelativeLayout.LayoutParams linelayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linelayout.setOrientation(LinearLayout.HORIZONTAL);
		linelayout.setGravity(Gravity.CENTER_VERTICAL);

		ScrollView scrollView = new ScrollView(this);
		scrollView.setId(38);
		RelativeLayout.LayoutParams desParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 150);
		scrollView.setVerticalScrollBarEnabled(false);
		descriptionView = new TextView(this);
		// Sits directly under the top bar, and the time bar is placed below it through id 38.
		desParam.addRule(RelativeLayout.BELOW, 40);
		descriptionView.setTextColor(0xFFB8B8B8);
		descriptionView.setTextSize(18);
		scrollView.addView(descriptionView);
		rootLayout.addView(scrollView, desParam);

		/////////////////////////////////////////////
		TextView tvStr = new TextView(this);
		RelativeLayout.LayoutParams paramTV = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramTV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvStr.setText(PrefsManager.getString(this, R.string.str_epg));
		tvStr.setTextColor(Color.WHITE);
		tvStr.setTypeface(null, Typeface.BOLD);
		tvStr.setTextSize(28);
		tvStr.setId(39);
		linelayout.addView(tvStr, paramTV);
		tvStr.setPadding(10, 0, 0, 0);

		////////////////////////////////////////////////////
		ImageView bottombarIV = new ImageView(this);
		RelativeLayout.LayoutParams rParam2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rParam2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rParam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rParam2.width = screenWidth;
		bottombarIV.setId(41);
		bottombarIV.setBackgroundResource(R.drawable.epgbottombar);
		rootLayout.addView(bottombarIV, rParam2);

		/**
		 * Add loading state tracker
		 */
		progressContainer = new RelativeLayout(this);
		LinearLayout.LayoutParams progParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weights 4, 2 and 1 split the top bar between progress, date controls and the return
		// button.
		progParam.weight = 4.0F;
		progressContainer.setVisibility(View.INVISIBLE);
		linelayout.addView(progressContainer, progParam);
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(100);
		RelativeLayout.LayoutParams pParam = new RelativeLayout.LayoutParams(200,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressContainer.addView(progressBar, pParam);
		progressText = new TextView(this);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		progressText.setTextColor(Color.WHITE);
		progressText.setText("");
		RelativeLayout.LayoutParams ptParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressText.setId(61);
		ptParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		progressContainer.addView(progressText, ptParam);

		////////////////////////////////
		timeBarScroll = new SyncHorizontalScrollView(this);
		RelativeLayout.LayoutParams relparamScroll = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeBarScroll.setId(97);
		relparamScroll.addRule(RelativeLayout.BELOW, 38);
		timeBarScroll.setHorizontalScrollBarEnabled(false);
		// register a listener so we get told when the user scrolls
		timeBarScroll.setScrollChangedListener(scrollListenerA);
		rootLayout.addView(timeBarScroll, relparamScroll);

		RelativeLayout rFlowRight = new RelativeLayout(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lParams.weight = 2.0F;

		dateText = new TextView(this);
		RelativeLayout.LayoutParams preParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Order in the date strip is previous-day button, date, next-day button, chained by ids 99
		// and 50.
		preParam.addRule(RelativeLayout.RIGHT_OF, 99);
		dateText.setMinWidth(170);
		dateText.setBackgroundResource(R.drawable.bg_epgcurdate);
		dateText.setGravity(Gravity.CENTER_VERTICAL);
		dateText.setPadding(10, 10, 10, 10);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		dateText.setId(50);
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM\ndd  E ");
		dateText.setText(sdf.format(streamCalendar.getTime()));
		// Same today check as in startGetEpg, so the date looks the same before and after a
		// refresh.
		if (prefs.isSameDay(streamCalendar, todayCalendar)) {
			dateText.setTextColor(Color.rgb(96, 165, 238));
		} else {
			dateText.setTextColor(Color.WHITE);
		}
		rFlowRight.addView(dateText, preParam);

		preDayButton = new ImageButton(this);
		RelativeLayout.LayoutParams preDayParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		preDayButton.setId(99);
		preDayParam.addRule(RelativeLayout.RIGHT_OF, 100);
		preDayParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		preDayButton.setBackgroundResource(R.drawable.button_epgpreday);
		rFlowRight.addView(preDayButton, preDayParam);

		preDayButton.setOnClickListener(preDayClickListener);

		nextDayButton = new ImageButton(this);
		RelativeLayout.LayoutParams nextParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nextParam.addRule(RelativeLayout.RIGHT_OF, 50);
		nextParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		nextDayButton.setBackgroundResource(R.drawable.button_epgnextday);
		rFlowRight.addView(nextDayButton, nextParam);
		nextDayButton.setOnClickListener(nextDayClickListener);

		/**
		 * put all the elements together.
		 */
		linelayout.addView(rFlowRight, lParams);

		RelativeLayout centerBtnL = new RelativeLayout(this);
		RelativeLayout.LayoutParams imageViewCenter = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageViewCenter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		returnButton = new ImageButton(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		returnButton.setBackgroundResource(R.drawable.button_epgreturn);
		params.weight = 1.0F;
		centerBtnL.addView(returnButton, imageViewCenter);
		linelayout.addView(centerBtnL, params);
		returnButton.setOnClickListener(returnClickListener);

		relTop.addView(linelayout, linelayoutParams);
		///////////////////////////////////////////////////////////////
		channelScroll = new SyncVerticalScrollView(this);
		RelativeLayout.LayoutParams channelScrollParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		channelScroll.setBackgroundColor(Color.DKGRAY);
		channelScrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		channelScrollParams.addRule(RelativeLayout.BELOW, 97);
		channelScrollParams.addRule(RelativeLayout.ABOVE, 41);
		channelScrollParams.topMargin = 1;
		channelScrollParams.bottomMargin = 1;
		// Fixed 361 px channel column. eventScroll is placed right of it through id 55.
		channelScrollParams.width = 369;
		channelScrollParams.width -= 8;
		rootLayout.addView(channelScroll, channelScrollParams);
		channelScroll.setVerticalScrollBarEnabled(false);
		channelScroll.setScrollChangedListener(scrollListenerC);
		channelScroll.setId(55);

		eventScroll = new SyncVerticalScrollView(this);
		RelativeLayout.LayoutParams eventScrollParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		eventScrollParams.addRule(RelativeLayout.BELOW, 97);
		eventScrollParams.addRule(RelativeLayout.ABOVE, 41);
		eventScrollParams.addRule(RelativeLayout.RIGHT_OF, 55);
		eventScrollParams.topMargin = 1;
		eventScrollParams.bottomMargin = 1;
		eventScrollParams.leftMargin = 3;
		eventScroll.setBackgroundColor(Color.DKGRAY);
		eventScroll.setHorizontalScrollBarEnabled(true);
		eventScroll.setVerticalScrollBarEnabled(false);
		rootLayout.addView(eventScroll, eventScrollParams);

		eventScroll.setScrollChangedListener(scrollListenerD);

		// The spinner is visible from the start and is hidden only by endGetEpg.
		loadingBar = new ProgressBar(this);
		loadingBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loadingParams.addRule(RelativeLayout.BELOW, 97);
		loadingParams.addRule(RelativeLayout.ABOVE, 41);
		rootLayout.addView(loadingBar, loadingParams);

		statusText = new TextView(this);
		RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		statusTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		statusTextParams.addRule(RelativeLayout.BELOW, 97);
		statusTextParams.addRule(RelativeLayout.ABOVE, 41);
		statusText.setGravity(Gravity.CENTER_VERTICAL);
		statusText.setTextColor(Color.WHITE);
		// Starts hidden and is not changed by any method here.
		statusText.setVisibility(View.INVISIBLE);
		rootLayout.addView(statusText, statusTextParams);
	}

	/**
	 * Must run after buildLayout, which creates timeBarScroll.
	 */
	private void buildTimeline() {
		// Time bar made of 30-minute slots
		RelativeLayout timeLayout = new RelativeLayout(this);
		timeBarScroll.addView(timeLayout,
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		// Starts from 23:30 on the device's current date; only the hour and minute are shown.
		Date timedata = new Date();
		timedata.setHours(23);
		timedata.setMinutes(30); // time data start at 23:30

		// 246 px per 30-minute slot, the same 8.2 px per minute used for event blocks and the
		// marker.
		int itemWidth = 3 * 82;
		int PER25 = 48;
		Calendar c = Calendar.getInstance();
		c.setTime(timedata);

		// 49 slots, i from 0 to 48, labelled 23:30, 00:00, 00:30 and so on, each label 30 minutes
		// after the one before.
		for (int i = 0; i <= PER25; i++) {
			ImageView tvitem = new ImageView(this);
			// Images take ids 1 to 49 so each slot can chain RIGHT_OF the previous image; labels
			// have no id and overlay their own slot.
			tvitem.setId(i + 1);

			RelativeLayout.LayoutParams dpimg = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dpimg.width = itemWidth;

			if (i == 0) {
				dpimg.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			} else {
				dpimg.addRule(RelativeLayout.RIGHT_OF, i);
			}

			tvitem.setBackgroundResource(R.drawable.time_back1);
			timeLayout.addView(tvitem, dpimg);

			TextView tvitem2 = new TextView(this);
			dpimg = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dpimg.width = itemWidth - 12;

			if (i == 0) {
				dpimg.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				dpimg.leftMargin = 0;
			} else {
				dpimg.addRule(RelativeLayout.RIGHT_OF, i);
				dpimg.leftMargin = 0;
			}
			dpimg.topMargin = 5;
			tvitem2.setTextColor(0xFFB8B8B8);
			tvitem2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tvitem2.setGravity(Gravity.CENTER_HORIZONTAL);
			tvitem2.setText(formatTime(c.getTime()));
			c.add(Calendar.MINUTE, 30);
			timeLayout.addView(tvitem2, dpimg);
		}
	}

	/**
	 * Calling endGetEpg first stops any fetch still running before a new one is started for the
	 * same screen.
	 */
	final void startGetEpg() {
		Log.i("EpgListActivity", "startGetEPG() ==>");
		endGetEpg();

		SimpleDateFormat sdf = new SimpleDateFormat("MMMM\ndd  E ");
		dateText.setText(sdf.format(streamCalendar.getTime()));
		if (prefs.isSameDay(streamCalendar, todayCalendar)) {
			dateText.setTextColor(Color.rgb(96, 165, 238));
		} else {
			dateText.setTextColor(Color.WHITE);
		}

		if (refreshTask != null || isRefreshing) {
			Log.e("EpgListActivity", "mRefreshEvt!=null || isRefreshing");
			return;
		} else {
			loadingBar.setVisibility(View.VISIBLE);
		}

		// The channel list is reloaded on each fetch, and the same list object is handed to the
		// task.
		channelEvents = prefs.getChannelList(104);
		refreshTask = new EpgFetchTask(this, channelEvents);
		// The task is launched before isRefreshing is set. Both are done on the calling thread.
		refreshTask.execute();
		isRefreshing = true;
	}

	/**
	 * True while getListHeight() is at most ROW_LIMIT. With 60-minute slots, 1092 frequencies give
	 * 65520 (true) and 1093 give 65580 (false).
	 */
	public boolean onProgramUpdate() {
		if (ROW_LIMIT > (getListHeight() - 1)) {
			return true;
		} else
			return false;
	}

	/**
	 * Re-checks 100 ms later through StreamTimeUpdateTask only while the list height exceeds
	 * ROW_LIMIT.
	 */
	@Override
	public void onStreamTime() {
		if (!onProgramUpdate()) {
			uiHandler.postDelayed(new StreamTimeUpdateTask(this), 100);
		}
	}

	/**
	 * Dropping an already queued message 7 before sending a new one collapses a burst of updates
	 * into one pending message.
	 */
	@Override
	public void onServiceInfoUpdated() {
		if (uiHandler != null) {
			if (uiHandler.hasMessages(7)) {
				uiHandler.removeMessages(7);
			}

			uiHandler.sendEmptyMessage(7);
		}
	}

	/**
	 * When memory is low the activity finishes at once, and the other lifecycle methods return
	 * early for the same check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isMemoryLow()) {
			Log.d("EpgListActivity", "=========================onCreate!, memory is lost, exit this activity");
			finish();
			return;
		}

		// A non-zero tuner type switches to 15-minute slots, which scales getListHeight and
		// getPassedHeight.
		if (CiplContainer.getTunerType() != 0) {
			minutesPerSlot = 15;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bindSessions();
		rootLayout = new RelativeLayout(this);
		if (container.getStreamTime() != null) {
			Date current = PrefsManager.parseStreamTime(container.getStreamTime());
			if (current == null) {
				current = new Date();
			}
			if (streamCalendar == null) {
				streamCalendar = new GregorianCalendar();
			}
			// Only the date fields are replaced; the hour and minute from construction remain, and
			// layoutEvents resets them anyway.
			streamCalendar.set(current.getYear() + 1900, current.getMonth(),
					current.getDate());
			Log.i("EpgListActivity", "mStreamCalendar update in onCreate()");
		}
		// Taken after the stream date is applied, so the date label is blue on the starting day.
		todayCalendar = (GregorianCalendar) streamCalendar.clone();
		buildLayout();
		buildTimeline();
		setContentView(rootLayout);
	}

	/**
	 * Removes only messages 6 and 4; others such as 7 or 8 may still be delivered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isMemoryLow()) {
			return;
		}

		if (uiHandler != null && uiHandler.hasMessages(6)) {
			uiHandler.removeMessages(6);
		}

		if (uiHandler != null && uiHandler.hasMessages(4)) {
			uiHandler.removeMessages(4);
		}
	}

	/**
	 * Only the first BACK press is handled; repeats pass to the default handling. RESULT_OK is
	 * sent only when resultSet is true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (resultSet) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Undoes onResume in reverse: releases the screen lock, stops both timers, deselects the
	 * service, clears the session callbacks and drops pending messages 6 and 4. It then saves the
	 * scan to the cache path.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isMemoryLow()) {
			return;
		}

		resumeHelper.releaseScreen();
		isVisibleToUser = false;
		lastQuery = "";
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (container != null) {

			if (session != null) {
				// Service -1 is selected on both pause and resume.
				CiplError res = session.select("service", -1);

				if (res.failed()) {
					Log.e("EpgListActivity", "select -1 found error");
				} else {
					Log.i("EpgListActivity", "select -1 succeed");
				}
			}

			// clear the listeners when the view is gone so we don't get
			// called back any more.
			container.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(null);
			container.getSession(CiplContainer.mDefSessionStr).setStreamListener(null);
		}

		if (uiHandler != null && uiHandler.hasMessages(6)) {
			uiHandler.removeMessages(6);
		}

		if (uiHandler != null && uiHandler.hasMessages(4)) {
			uiHandler.removeMessages(4);
		}

		session.setCachePath(prefs.getCachePath());
		session.storeScan();
	}

	/**
	 * Message 1 is delayed 400 ms after resume, and StreamTimerTask runs right away and then every
	 * 1000 ms until onPause cancels it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isMemoryLow()) {
			return;
		}

		resumeHelper.keepScreenOn(this);
		if (uiHandler != null) {
			uiHandler.sendEmptyMessageDelayed(1, 400);
		}

		isVisibleToUser = true;
		// The null check keeps a second resume from starting a second clock timer.
		if (clockTimer == null) {
			clockTimer = new Timer();
			clockTimer.schedule(new StreamTimerTask(this), 0, 1000);
		}

		if (container != null) {
			container.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(sessionListener);
			container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);
		}
		session.select("service", -1);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onUserLeaveHint() {
		Log.d("EpgListActivity", "=========================onUserLeaveHint!");
	}

	/**
	 * Closes the guide after the update dialog is confirmed, once the base class has handled it.
	 */
	@Override
	public void onUpdateDialogOk() {
		super.onUpdateDialogOk();
		finish();
		Log.i("EpgListActivity", "onTVUpdated" + this);
	}
}
