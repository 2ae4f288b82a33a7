/*
 * An electronic programme guide screen: a channel list beside the events of one channel for one
 * day. onCreate builds the views, loads channels and seeds streamCalendar (the stream's "today")
 * and selectedCalendar (the shown day). Choosing a channel selects that service in the session,
 * stores it as current and calls loadEvents. loadEvents queries the session for that channel and
 * day and marks the event whose start matches the current channel's present event. Session
 * callbacks only post messages to uiHandler. onPause unregisters the callbacks and deselects the
 * service; onResume registers them again.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldalio.cipl.CSplitBlob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * EPG界面类
 */
public class EpgActivityEx extends BaseActivity
{
    GregorianCalendar streamCalendar = null;
    GregorianCalendar selectedCalendar = null;
    AlertDialog eventInfoDialog;

    /**
     * True once the stream time is known. It makes onStreamTime reset the selected day only the
     * first time.
     */
    boolean streamTimeSet = false;

    /**
     * Day counter whose users are outside this file.
     */
    int dayIndex = 1;

    /**
     * Receives programme updates from the session; registered in onCreate and onResume, and
     * cleared in onPause.
     */
    ProgramUpdateListener sessionCallback = new EpgActivityProgramUpdateListener(
            this);

    ProgressBar updateProgressBar = null;

    private ImageButton prevDayButton = null;
    private TextView dateText = null;
    private ImageButton nextDayButton = null;
    private ImageButton returnButton = null;
    private View nowButton = null;

    ListView channelList = null;
    private ListView eventList = null;

    ChannelAdapter channelAdapter = null;
    private EpgEventAdapter eventAdapter = null;

    private ArrayList eventItems = null;

    private EventItemClickListener eventCallback = null;

    /**
     * Messages 1, 3 and 12 are posted from this activity and handled by EpgActivityHandler.
     */
    final Handler uiHandler = new EpgActivityHandler(this);

    View.OnClickListener nowClickListener = new RefreshClickListener(this);
    View.OnClickListener prevDayClickListener = new PreviousDayClickListener(
            this);
    View.OnClickListener nextDayClickListener = new EpgExNextDayClickListener(
            this);
    View.OnClickListener returnClickListener = new CloseClickListener(
            this);
    View.OnClickListener infoPlayClickListener = new PlayCurrentServiceClickListener(
            this);

    AdapterView.OnItemClickListener channelClickListener = new ChannelItemClickListener(
            this);

    ViewBinder channelSelectListener = new ChannelItemBinder(this);

    EventSelectListener eventSelectListener = new EventItemBinder(
            this);

    /**
     * Moves the shown day to the day of the current channel's present event, loads that channel's
     * events, and scrolls the event list to the position the adapter reports as selected. Nothing
     * changes when the channel list is empty or the session reports no present event.
     */
    final void showPresentEvent()
    {
        if (channelAdapter.getCount() != 0)
        {
            // present event of the current channel
            GregorianCalendar presentCal = this.getPresentCalendar(prefs
                    .getCurrentChannelId());
            if (presentCal == null)
            {
                Log.i("EpgActivityEx", "no present event info");
            }
            else
            {
                selectedCalendar = ((GregorianCalendar) presentCal
                        .clone());
                this.updateDateText(selectedCalendar);

                // The store's position is used as an index into channelAdapter, so both must
                // keep the same channel order.
                int selPos = prefs.getChannelPosition(prefs
                        .getCurrentChannelId());
                ChannelInfo selInfo = (ChannelInfo) this.channelAdapter
                        .getItem(selPos);
                this.loadEvents(selectedCalendar, selInfo);

                int presentEvtPos = this.eventAdapter.getSelectedPosition();

                Log.i("EpgActivityEx", "presentEvtPos:" + presentEvtPos);
                this.eventList.setSelection(presentEvtPos);
            }
        }
    }

    void showEventInfo(EventInfo info)
    {
        // The layout is set on the window after show(), because showing the dialog installs the
        // dialog's own content, which would replace a layout set earlier.
        eventInfoDialog = new AlertDialog.Builder(this).create();
        eventInfoDialog.show();

        eventInfoDialog.getWindow().setContentView(
                R.layout.epgex_eventinfo_pop);
        eventInfoDialog.setCanceledOnTouchOutside(true);

        // Missing start, end, title or content become empty strings, so the dialog always gets
        // text.
        String startTime = "";
        if (info.startTime != null)
        {
            startTime = PrefsManager.toDisplayTime(info.startTime);
        }

        String endTime = "";
        if (info.endTime != null)
        {
            endTime = PrefsManager.toDisplayTime(info.endTime);
        }
        String title = CommonUtils.formatTimeRange(this, startTime, endTime)
                + "   " + (info.title != null ? info.title : "");

        String content = "";
        if (info.content != null)
        {
            content = info.content;
        }

        TextView titletv = (TextView) eventInfoDialog
                .findViewById(R.id.title_txtv);
        TextView contenttv = (TextView) eventInfoDialog
                .findViewById(R.id.content_txtv);
        View dividerIv = (View) eventInfoDialog
                .findViewById(R.id.divider_iv);
        View linearLayout = (View) eventInfoDialog.findViewById(R.id.ll_play);
        titletv.setText(title);
        contenttv.setText(content);
        // Only the present event gets a clickable play row that plays the current service. For
        // other events, the play row and its divider are hidden.
        if (info.present)
        {
            eventInfoDialog.findViewById(R.id.ll_play).setOnClickListener(
                    infoPlayClickListener);
        }
        else
        {
            dividerIv.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the selected day as month name on one line and day-of-month with weekday on the next.
     * The text takes the current-date colour only when that day is also the stream's today.
     */
    void updateDateText(GregorianCalendar cal)
    {
        SimpleDateFormat format1 = new SimpleDateFormat("MMMM\ndd  E");
        dateText.setText(format1.format(this.selectedCalendar
                .getTime()));

        if (PrefsManager.isSameDay(selectedCalendar,
                streamCalendar))
        {
            dateText.setTextColor(PrefsManager.getColor(this,
                    R.color.epg_current_date));
        }
        else
        {
            dateText.setTextColor(PrefsManager.getColor(this,
                    R.color.epg_date));
        }
    }

    /**
     * Asks the session for the channel's present event and parses column 2 of the first row as its
     * start time. The result is null when the blob is null, has no rows, or has an empty start
     * string.
     */
    private GregorianCalendar getPresentCalendar(int chId)
    {
        GregorianCalendar chEvtCal = null;

        CSplitBlob spBlob = this.session.show("programpresent "
                + chId);
        if (spBlob != null)
        {
            if (spBlob.getNumberRows() != 0)
            {
                String strStartTime = spBlob.getItem(0, 2);
                Log.i("EpgActivityEx", "chId: " + chId + ", present: "
                        + strStartTime);
                if (!strStartTime.equals(""))
                {
                    chEvtCal = new GregorianCalendar();
                    chEvtCal.setTime(PrefsManager.parseStreamTime(strStartTime));
                }
                else
                {
                    Log.i("EpgActivityEx", "not found present event, id = "
                            + chId);
                }
            }
        }
        return chEvtCal;
    }

    /**
     * The service is stored as current and its events loaded even when selecting it in the session
     * fails; only the log differs. The position must index channelAdapter.
     */
    void selectChannel(int positon)
    {
        if (this.channelAdapter.getCount() != 0)
        {
            Object obj = this.channelAdapter.getItem(positon);
            if (obj != null)
            {
                ChannelInfo chInfo = (ChannelInfo) obj;
                Log.i("EpgActivityEx", "select service: " + chInfo.channelId
                        + "(freq: " + chInfo.frequency + ")");
                if (this.session.select("service",
                        chInfo.channelId).failed())
                {
                    Log.e("EpgActivityEx", "select " + chInfo.channelId
                            + " found error");
                }
                else
                {
                    Log.i("EpgActivityEx", "select " + chInfo.channelId
                            + " succeed");
                }

                prefs.setCurrentChannelId(chInfo.channelId);

                this.loadEvents(selectedCalendar, chInfo);

                this.channelList.setItemChecked(positon, true);
            }
        }
    }

    /**
     * Loads the events of one channel for one day. The query key uses the date in yyyy/MM/dd form
     * with an English locale. A null reply empties the event list. Otherwise, each row becomes an
     * EventInfo, with column 0 as title, 1 as content, 2 as start and 3 as end. The progress bar
     * is hidden on both paths.
     */
    void loadEvents(GregorianCalendar calendar, ChannelInfo info)
    {
        if (info == null)
        {
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        String strDate = dateFormat.format(calendar.getTime());
        CSplitBlob spString = this.session.show("programex "
                + info.channelId + " " + strDate);

        if (spString == null)
        {
            Log.e("EpgActivityEx", strDate + " spString==null, chInfo.channelId="
                    + info.channelId);
            this.eventAdapter.setItems((ArrayList) null);
            this.eventAdapter.notifyDataSetChanged();
            if (this.updateProgressBar != null)
            {
                updateProgressBar.setVisibility(View.GONE);
            }
        }
        else
        {
            String strPresentStartTime = "";

            // The present time comes from the current channel in prefs, not from the info
            // argument. It is formatted as yyyy/MM/dd HH:mm:ss and compared as text with each
            // row's start string, so the match holds only when the session uses that same format.
            GregorianCalendar presentCal = getPresentCalendar(prefs
                    .getCurrentChannelId());
            if (presentCal != null)
            {
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                strPresentStartTime = dateFormat2.format((presentCal.getTime()).getTime());
            }

            ArrayList evtInfoList = new ArrayList();
            int numRows = spString.getNumberRows();
            Log.i("EpgActivityEx", strDate + " [" + info.name
                    + "] event count is " + numRows);
            int curevt = 0;
            int eIndex = 0;
            while (eIndex < numRows)
            {
                String strStartTime = spString.getItem(eIndex, 2);
                String strEndTime = spString.getItem(eIndex, 3);
                String strTitle = spString.getItem(eIndex, 0);
                String strContent = spString.getItem(eIndex, 1);

                PrefsManager.parseStreamTime(strStartTime);
                PrefsManager.parseStreamTime(strEndTime);

                // Start and end are tested by text prefix against the day. An event that began the
                // evening before and ends on this day has startInDay false and endInDay true.
                boolean isStartEvtCurDay = strStartTime.startsWith(strDate);

                boolean isEndEvtCurDay = strEndTime.startsWith(strDate);

                EventInfo evtInfo = new EventInfo();

                // mark the present event as playable
                if (strPresentStartTime.equals(strStartTime))
                {
                    evtInfo.present = true;
                    Log.i("EpgActivityEx",
                            "found present event, strPresentStartTime is: "
                            + strPresentStartTime);
                }

                evtInfo.channelId = info.channelId;
                evtInfo.title = strTitle;
                evtInfo.content = strContent;
                evtInfo.startTime = strStartTime;
                evtInfo.endTime = strEndTime;
                evtInfo.startInDay = isStartEvtCurDay;
                evtInfo.endInDay = isEndEvtCurDay;
                evtInfoList.add(evtInfo);

                eIndex++;
                curevt++;
            }
            Log.i("EpgActivityEx", "curevt: " + curevt);
            this.eventAdapter.setItems(evtInfoList);
            this.eventAdapter.notifyDataSetChanged();
            if (this.updateProgressBar != null)
            {
                this.updateProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * streamCalendar follows every stream-time callback. Only the first callback, when onCreate
     * found no stream time, resets the shown day and posts message 3 after 100 ms.
     */
    @Override
    public void onStreamTime()
    {
        String streamTime = container.getStreamTime();
        if (streamTime != null)
        {
            this.streamCalendar.setTime(PrefsManager.parseStreamTime(streamTime));
            if (!streamTimeSet)
            {
                this.selectedCalendar = ((GregorianCalendar) this.streamCalendar
                        .clone());

                uiHandler.sendEmptyMessageDelayed(3, 100L);

                streamTimeSet = true;
                Log.i("EpgActivityEx",
                        "got and update stream time in sdk callback");
            }
        }
    }

    @Override
    public void onServiceInfoUpdated()
    {
        if (uiHandler != null)
        {
            // Any pending message 12 is dropped before posting, so a burst of updates leaves at
            // most one queued.
            if (uiHandler.hasMessages(12))
            {
                uiHandler.removeMessages(12);
            }
            uiHandler.sendEmptyMessage(12);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Finishes before any view is made when memory is low. onPause and onResume check the same
        // condition and return early, since their work needs state made here.
        if (isMemoryLow())
        {
            Log.d("EpgActivityEx", "=========================onCreate!, memory is lost, exit this activity");
            finish();
            return;
        }

        getWindow().setFlags(1024, 1024);
        requestWindowFeature(1);

        setContentView(R.layout.epg_activity_ex);

        // progress
        updateProgressBar = (ProgressBar) findViewById(R.id.update_progressbar);

        // now
        this.nowButton = findViewById(R.id.ll_now_btn);
        this.nowButton.setOnClickListener(nowClickListener);
        if (DeviceConfig.isNowButtonHidden())
        {
            this.nowButton.setVisibility(View.GONE);
        }
        // date
        this.prevDayButton = (ImageButton) findViewById(R.id.preday_btn);
        this.prevDayButton.setOnClickListener(prevDayClickListener);
        this.dateText = (TextView) findViewById(R.id.date_txtv);
        this.nextDayButton = (ImageButton) findViewById(R.id.nextday_btn);
        this.nextDayButton.setOnClickListener(nextDayClickListener);

        // return
        this.returnButton = (ImageButton) findViewById(R.id.return_btn);
        this.returnButton.setOnClickListener(returnClickListener);

        // flash title
        TextView titleView1 = (TextView) findViewById(R.id.title);
        titleView1.setSelected(true);

        // channel and event list
        this.channelList = (ListView) findViewById(R.id.channellist);
        this.eventList = (ListView) findViewById(R.id.eventlist);

        // Starts from the device clock and is overwritten by the stream time when the container
        // already has one. The shown day starts as a copy, so later changes to either calendar do
        // not affect the other.
        this.streamCalendar = new GregorianCalendar();
        String streamTime = container.getStreamTime();
        if (streamTime != null)
        {
            this.streamCalendar.setTime(PrefsManager.parseStreamTime(streamTime));
            this.streamTimeSet = true;
            Log.i("EpgActivityEx",
                    "mStreamCalendar update in onCreate() --- "
                    + this.streamCalendar);
        }
        this.selectedCalendar = ((GregorianCalendar) this.streamCalendar
                .clone());
        this.updateDateText(selectedCalendar);

        // Adapters are created only when absent, and the channel adapter is filled from the
        // channel list in prefs.
        if (this.eventAdapter == null)
        {
            this.eventAdapter = new EpgEventAdapter(this);
            this.eventAdapter.setItemListener(eventSelectListener);
            this.eventList.setAdapter(this.eventAdapter);
        }

        if (this.channelAdapter == null)
        {
            this.channelAdapter = new ChannelAdapter(this,
                    R.layout.epgex_channel_item, 3);
            this.channelAdapter.setItemListener(channelSelectListener);
            this.channelList.setAdapter(this.channelAdapter);
        }

        ArrayList chList = prefs.getChannelList(104);
        this.channelAdapter.setItems(chList);
        this.channelAdapter.notifyDataSetChanged();
        this.channelList.setOnItemClickListener(channelClickListener);

        // Listeners registered here are cleared in onPause and registered again in onResume.
        container.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(sessionCallback);
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (isMemoryLow())
        {
            return;
        }
        container.getSession(CiplContainer.mDefSessionStr).setProgramUpdateListener(null);
        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(null);
        if (session != null)
        {
            // Selecting service -1 releases the current service while the guide is not in front.
            if (this.session.select("service", -1).failed())
            {
                Log.e("EpgActivityEx", "select -1 found error");
            }
            else
            {
                Log.i("EpgActivityEx", "select -1 succeed");
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (isMemoryLow())
        {
            return;
        }

        container.getSession(CiplContainer.mDefSessionStr).
                setProgramUpdateListener(sessionCallback);

        container.getSession(CiplContainer.mDefSessionStr).setStreamListener(this);

        // Message 1 is posted 100 ms after each resume, giving uiHandler a refresh point once the
        // listeners are back in place.
        uiHandler.sendEmptyMessageDelayed(1, 100L);
    }

    @Override
    public void onUpdateDialogOk()
    {
        super.onUpdateDialogOk();
        finish();
        Log.i("EpgActivityEx", "onTVUpdated" + this);
    }
}
