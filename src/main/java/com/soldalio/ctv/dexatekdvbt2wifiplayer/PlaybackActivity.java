/*
 * Runs a full-screen player that plays either a live tuner service or a media file through one
 * session, chosen by the "isLive" intent extra. onCreate binds the session, registers this
 * activity as each listener on the matching ListenerRegistry, binds the views, then posts message
 * 4 (live) or 9 (file) to playbackHandler. Session callbacks mostly just post numbered messages to
 * that handler, and the open, start, close, suspend and resume methods below do the real work.
 * Those methods share playStatus, playState, surfaceState and isRecording, so order matters: a
 * source is opened or live mode started before startPlayFile, and resumePlayback waits until
 * surfaceState reaches 2. releaseResources tears everything down once, guarded by isClosed, by
 * unregistering the listeners and dropping pending handler messages.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.CiplError;

import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is itself the stream, program-name, channel, program-update, event, playback and
 * status listener, so bindSession can pass "this" for each of them, and releaseResources clears
 * them again with null.
 */
public class PlaybackActivity extends BaseActivity implements  SurfaceHolder.Callback,Refreshable,DataListener,ServiceListListener,StatusListener,
ProgramNameListener,ProgramUpdateListener,PlaybackListener {
    
	// -1 none, 0 file playing, 1 file paused, 2 closed, 3 live playing, 4 live stopped
	int playStatus = -1;
	
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder; 
	ChannelAdapter mAdapter;
	private ListView mChannelList;
	
	/**
	 * Set from the "file_path" extra only in file mode; in live mode it stays null, and openFile
	 * then returns -1.
	 */
	private  String filePath;
	private final static String TAG = "PlaybackActivity";
	
	Date mRecBeginTime;
	
	/**
	 * Cleared when the service list finishes loading in onServicesLoaded.
	 */
	EpgRequest epgRequest;

	
	/** information of live streams */
	private final int stateZero = 0;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	/**
	 * stateZero for a file of any other extension, stateOne for a .trp, .ts or .mp4 file, stateTwo
	 * for live. startPlayFile selects a service for stateOne and stateTwo, and only re-reads
	 * serviceCount and toggles the surface for stateTwo.
	 */
	private int sourceType = 0;
	/**
	 * Read once from the intent in onCreate. It picks the session and registry in bindSession and
	 * releaseResources, so it must not change while the activity lives.
	 */
	boolean isLive = false;
	/**
	 * Number of services reported by the session key "nservice"; onSwipeChannel consumes a swipe
	 * but changes nothing while this is 0 or less.
	 */
	int serviceCount = 0;
	/**
	 * Index into channel list 104; currentServiceId turns it into the service id that is selected
	 * and shown.
	 */
	int servicePosition = 0;
	/**
	 * Only ever cleared, in startPlayFile.
	 */
	boolean pendingSurfaceReset = false;
	// 0 destroyed, 1 created, 2 changed and ready
	int surfaceState = 0;
	GestureDetector gestureDetector = null;
	
	private View subtitleContainer = null;
	ImageView subtitleImage = null;
	
	private ImageView mRadioIcon = null;
	
	TextView subtitleText = null;
	private String hello = null;
	
	//the ratio of video W/H
	float videoSrcRatio = 0;
	
	/**
	 * True between a successful start("record") and the next toggleRecording; suspendPlayback and
	 * closeFile stop a running recording through toggleRecording.
	 */
	boolean isRecording = false;
	
		
	TextView videoNotSupported = null;
	
	ControlBar playControl = null;
	
	/**
	 * True between onResume and onPause; onServicesLoaded merges new channel data only while it is
	 * set.
	 */
	boolean isResumed = false;
	
	/**
	 * Set by releaseResources so a second call from exitActivity and onDestroy does nothing.
	 */
	boolean isClosed = false;
	
	//Play button popup for background
	private PopupWindow playPopup = null;
	private RelativeLayout playPopupView = null;
	
	//rec
	private ImageView livingRecordingFlag = null;
	/**
	 * Ticker thread for the recording time display; stopRecordTimer interrupts it and sets it to
	 * null.
	 */
	private Thread recordTimer = null;
	TextView recTimeDisplay = null;
	String recTimeText = "";
	
	/**
	 * Started in onResume and stopped in onPause, so it runs only while the activity is in the
	 * foreground.
	 */
	private BackgroundMonitor mTimerTask = new BackgroundMonitor();
	
	//signal info
	private RelativeLayout mSignalStatusContainer=null;
	private TextView mSignalStatusText=null;
	
	private RelativeLayout mNoSignalContainer = null; 
	private TextView mDtvSignalText = null; 
	
	//service info popup
	private ServiceInfoPopup mServiceInfoPopup = null;
	
	/**
	 * Set when onCreate finishes early for low memory; onDestroy then skips releaseResources,
	 * because no session or views were bound.
	 */
	private boolean mExitForMemoryLow = false;
	
	/**
	 * Created in onCreate at the visible display frame size. layoutSurface rewrites it for the
	 * aspect mode, and surfaceChanged compares it with the real view size.
	 */
	RelativeLayout.LayoutParams surfaceLayoutParams = null;
	/**
	 * Set to true after every layoutSurface pass.
	 */
	boolean surfaceLayoutChanged = true;
	/**
	 * Video frame size used by refreshSubtitleContainer, which does nothing while either is 0;
	 * startPlayFile zeroes both for each new play.
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	
	/**
	 * Taken at each startPlayFile; onSignalStrength measures its 8-second window from here.
	 */
	private long playStartTime = 0;
	
	private View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new ViewAttachListener(this);
	
	/**
	 * With audio focus enabled, asks for permanent focus on the music stream; without it,
	 * reapplies the control bar's current mute state instead.
	 */
	final void requestAudioFocus()
	{
		if(DeviceConfig.useAudioFocus())
		{
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			int ret = am.requestAudioFocus(audioFocusChangeListener, 
						 				AudioManager.STREAM_MUSIC, 
						 				AudioManager.AUDIOFOCUS_GAIN);
			// A refused request is retried through message 36 after 500 ms rather than failing
			// playback.
			if(AudioManager.AUDIOFOCUS_REQUEST_FAILED == ret)
			{
				// let the handler try again later
				playbackHandler.sendEmptyMessageDelayed(36, 500);
			}
		}
		else
		{
			playControl.setMute(playControl.isMuted(), false);
		}
	}
	
	/**
	 * Only gives focus back when focus handling is enabled, mirroring requestAudioFocus.
	 */
	private void abandonAudioFocus()
	{
		if(DeviceConfig.useAudioFocus())
		{
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(audioFocusChangeListener);
		}
	}
	
	AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
	        new AudioFocusListener(this);
	
	/**
	 * Holds the suspended flag and the playStatus seen at suspension; suspendPlayback resets and
	 * fills it, and resumePlayback and onResume test suspended.
	 */
	PlayState playState = new PlayState(false, 0, 2);
	
	/**
	 * While true, suspendPlayback leaves the session running and does not change playStatus.
	 */
	private Boolean parentalBlocked = false;
	
	private final int swipeMinDistance = 50;
	
	/**
	 * Stops or pauses playback when the activity goes to the background and marks
	 * playState.suspended so resumePlayback can restart it. Live mode acts only on status 3, file
	 * mode only on status 0; other states are only recorded in lastState.
	 */
	final void suspendPlayback()
	{
		// Clears the previous suspension record before a new one is taken.
		playState.reset();
		if (isLive)
		{
			if (session != null && playStatus != -1)
			{
				Log.d(TAG, "mPlayState=" + playStatus);
				playState.lastState = playStatus;

				// Only a playing live service (3) is stopped; a live stream already stopped (4) is
				// left as it is.
				if (3 == playStatus)
				{
					// Recording is stopped first, because toggleRecording refuses unless
					// playStatus is 3, which is replaced by 4 just below.
					if (isRecording)
					{
						toggleRecording();
					}
					
					if (!parentalBlocked)
					{
				    	session.stop();
				    	Log.i(TAG, "mCiplSession.stop");
				    	
						// Selects service -1 after stopping; resumePlayback selects
						// currentServiceId again before calling play().
						if (session.select("service", -1).failed())
						{
							Log.e(TAG, "select -1 found error");
						}
						else
						{
							Log.i(TAG, "select -1 succeed");
						}
						
						playStatus = 4;
						playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_record);
						playState.suspended = true;
					}
				}
			}
		}
		else
		{
			// A closed file (status 2) has nothing to suspend.
			if (session != null && playStatus != 2)
			{
				playState.lastState = playStatus;

				// Only a playing file is paused; one already paused keeps status 1, with 1 stored
				// as lastState.
				if (0 == playStatus)
				{
					if (!parentalBlocked)
					{
						session.pause();
						playStatus = 1;
						playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
						playState.suspended = true;
					}
				}
			}
		}
		
		// Focus is given up in every branch, even when nothing was stopped.
		abandonAudioFocus();
		
		// Set on every path, so the next onResume always posts message 11 and resumePlayback runs.
		playState.suspended = true;
	}
	
	/**
	 * Resumes a paused file (status 1) only. Unlike resumePlayback it does not touch audio focus
	 * or playState.
	 */
	public void resumeIfPaused()
	{
		if (playStatus == 1)
		{
			session.resume();
			playStatus = 0;
			playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_pause);
		}
	}

	/**
	 * Restarts playback suspended by suspendPlayback. It is driven by message 11 and returns at
	 * once unless playState.suspended is set and a session exists.
	 */
	final void resumePlayback()
	{
		if (!playState.suspended || session == null)
		{
			return;
		}
		
		// Drops any queued retry so that only one message 11 is pending at a time.
		playbackHandler.removeMessages(11);
		
	  	// The surface must have reached surfaceChanged (state 2) before the session can draw.
	  	// Otherwise it retries every 100 ms; for example a surface ready 250 ms later is picked up
	  	// on the third retry.
	  	if (surfaceState != 2)
	  	{
	  		playbackHandler.sendEmptyMessageDelayed(11, 100);
	  		
	  		return;
	  	}
	  	
	  	requestAudioFocus();
	 	
	 	if (isLive)
	 	{
			if (session != null)
			{
				// On a failed select or play, suspended stays true, so the next onResume or
				// message 11 tries again.
				if (session.select("service", currentServiceId()).failed())
				{
					return;
				}
				
				Log.d(TAG, "+++++++++++++resume play start!");
				
				if (session.play().failed())
				{
					return;
				}
				
				playStatus = 3;
				playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_record);
			}
		}
		else
		{
			if (session != null)
			{
				// A file is resumed whatever lastState was recorded.
				session.resume();
				playStatus = 0;
				playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_pause);
			}
		}
	 	
 		// The saved limits are handed to the session again only if the password unlocked it. It is
 		// then locked again.
 		if (ParentalPasswordStore.getInstance().isUnlocked(this))
 		{
 			if (session != null)
 			{
 				ParentalPasswordStore.getInstance().register(this, session);
 				ParentalPasswordStore.getInstance().setUnlocked(this, false);
 			}
 		}
	 	
		// Cleared only after a successful restart, which also brings the control bar back.
		playState.suspended = false;
		showControls();
	}
	
	/**
	 * Looks up the playback layout's views; it must run after setContentView. It registers the
	 * surface callbacks and sets playStatus to 2 before building the control bar.
	 */
	private void bindViews()
	{
		videoNotSupported = (TextView)findViewById(R.id.video_not_support);
		livingRecordingFlag = (ImageView)findViewById(R.id.living_recording_flag);
		subtitleContainer = findViewById(R.id.subtitle_container);

		subtitleImage = (ImageView)findViewById(R.id.subtitle_tvc);
		
		mRadioIcon = (ImageView)findViewById(R.id.radio);
		subtitleText = (TextView)findViewById(R.id.subtitle_mpl);
		surfaceView = (SurfaceView)findViewById(R.id.surface_view);
		
		recTimeDisplay = (TextView)findViewById(R.id.rec_time_display);
		
		mSignalStatusContainer = (RelativeLayout)findViewById(R.id.signal_status_container);
		mSignalStatusText = (TextView)findViewById(R.id.signal_status_text);
				
		mNoSignalContainer = (RelativeLayout)findViewById(R.id.no_signal_container);
		mDtvSignalText = (TextView)findViewById(R.id.dtv_signal);

		
		// Registering this activity as the holder callback is what makes surfaceCreated,
		// surfaceChanged and surfaceDestroyed attach and detach the session's video output.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	    surfaceHolder.setKeepScreenOn(true);
	    surfaceHolder.setSizeFromLayout();
	    
	    // onTouchEvent passes every touch to this detector.
	    gestureDetector = new GestureDetector(gestureListener); 
	    
	    playStatus = 2;
	    
	    mRadioIcon.setVisibility(View.GONE);
	    
	    setupControls();
	}
	
	/**
	 * Builds the control bar and wires its buttons; optional buttons get a listener only when the
	 * device configuration or tuner type enables them.
	 */
	private void setupControls()
	{
		playControl = new ControlBar(this, isLive);
		playControl.setViewClickListener(R.id.btn_tc_return,
							returnClickListener);
		playControl.setChannelText("", "");
		
		playControl.setViewClickListener(R.id.btn_tc_disp,
				                aspectRatioClickListener);
	    // Aspect mode 1, the default of getAspectRatioMode, gets the stretch icon and every other
	    // mode gets the letterbox icon.
	    if (getAspectRatioMode() == 1)
	    {
	    	playControl.setButtonBackground(R.id.btn_tc_disp,
	    			R.drawable.btn_disp_stretch);
	    }
	    else
	    {
	    	playControl.setButtonBackground(R.id.btn_tc_disp,
	    			R.drawable.btn_disp_lettbox);
	    }
		
		playControl.setViewClickListener(R.id.btn_tc_chan_info,
				                chanInfoClickListener);
		
		playControl.setViewClickListener(R.id.btn_tc_rec_play_pause,
				                recPlayClickListener);

        if(!DeviceConfig.isMtsHidden())
        {
        	playControl.setViewClickListener(R.id.text_ctrl_setup_mts,
	                mtsClickListener);
        }
        // The audio-channel (achs) entry is wired only for tuner type 2.
        if(CiplContainer.getTunerType() == 2)
        {
        	playControl.setViewClickListener(R.id.text_ctrl_setup_achs,
                	achsClickListener);
        }
        if(DeviceConfig.isSubtitleSupported())
        {
        	playControl.setViewClickListener(R.id.text_ctrl_setup_subtitle,
                	subtitleClickListener);
        }
        if(DeviceConfig.isHwDecoderSupported())
        {
        	playControl.setViewClickListener(R.id.text_ctrl_setup_hw_decoder,
                	hwDecoderClickListener);
        }
        if(isLive && DeviceConfig.hasTunerBattery())
        {
        	playControl.setViewClickListener(R.id.text_ctrl_setup_battery,
                	batteryClickListener);
        }
        
		// The channel list exists only in live mode and is filled from the same list 104 that
		// every other lookup here uses.
		if (isLive)
		{
			//live mode
			mAdapter = new ChannelAdapter(this, R.layout.channel_list_item, 2);
			mAdapter.setItems(prefs.getChannelList(104));
			mAdapter.setItemListener(serviceSelectListener);
			mChannelList = (ListView) playControl.findView(R.id.list_ctrl_channels);
			mChannelList.setAdapter(mAdapter);
			mChannelList.setOnTouchListener(new PlaybackTouchListener(this));
		}
	}
	
	/**
	 * These listener fields are set when the activity object is built, before onCreate, so they
	 * are non-null by the time setupControls wires them.
	 */
	GestureDetector.OnGestureListener gestureListener = new PlaybackGestureListener(this);
	
	View.OnClickListener returnClickListener = new PlaybackControlClickListener(this);
	View.OnClickListener aspectRatioClickListener = new AspectRatioClickListener(this);
	View.OnClickListener individualClickListener = new IndividualClickListener(this);
	View.OnClickListener chanInfoClickListener = new PlaybackModeClickListener(this);
	View.OnClickListener recPlayClickListener = new RecPlayClickListener(this);
	View.OnClickListener mtsClickListener = new DialogShowClickListener(this);
	View.OnClickListener achsClickListener = new AchsClickListener(this);
	View.OnClickListener subtitleClickListener = new SubtitleClickListener(this);
	View.OnClickListener hwDecoderClickListener = new HwDecoderClickListener(this);
	View.OnClickListener batteryClickListener = new BatteryClickListener(this);
	
	//Purpose:open the media file.
	final int openFile()
	{
		// Opens the file source before startPlayFile. It returns -1 when the session or path is
		// missing or openSource fails, and 0 otherwise, including when an exception is caught and
		// printed.
		playControl.setProgressEnabled(true);
		Log.d(TAG, "OpenFile");
		if (cipl == null || session == null || filePath == null)
		{
			return -1;
		}
		
		// The extension test ignores case, so a path whose extension comes back as ".TS" or ".Mp4"
		// still gives stateOne.
		sourceType = stateZero;
		
		// get the file extension
		String fileExt = PrefsManager.getFileExtension(filePath);
		
		//Check if it's a ts file.
		if (fileExt != null && (fileExt.equalsIgnoreCase(".trp") ||
				fileExt.equalsIgnoreCase(".ts") || fileExt.equalsIgnoreCase(".mp4")))
		{
			sourceType = stateOne;
		}
		
		if (playControl != null)
		{
			playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
			playStatus = 2;
		}
		
		// The path is wrapped in double quotes, the same quoting onInitEnd uses for the startscan
		// command.
		String fileName = "\"" + filePath + "\"";
		Log.d(TAG, "doOpenMultiFile File path is : " + fileName);
		
		try{
			//open the file.
			if(!DeviceConfig.useDeviceSource())
			{
				// Normal mode opens the file itself as the source.
				CiplError ce = session.openSource("file", fileName);
				if (ce.failed())
				{
					Log.e(TAG, "failed to open file, hr: " + ce);
					return -1;
				}
			}
			else
			{
				// Device-source mode opens device "2" instead; the file is then handed to the
				// session by the startscan command in onInitEnd.
				CiplError ce = session.openSource("device", "2");
				if (ce.failed())
				{
					Log.e(TAG, "Cannot openSource: " + ce.errname() + ", source : device");
					return -1;
				}
			}
		}
		catch (Exception e)
		{
			// The exception is only printed, and the method falls through to return 0.
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Prepares live mode without playing: it marks the source as live, reads the service count,
	 * sets status 4 (stopped) and queues the control bar 100 ms later. Playback itself starts in
	 * startPlayFile.
	 */
	final int startLive()
	{
		playControl.setProgressEnabled(true);
		Log.d(TAG, "doStartLivint!");
		if (cipl == null || session == null)
		{
			return -1;
		}
		
		sourceType = stateTwo;
		
		serviceCount = session.getValue("nservice");
		
		if (playControl != null)
		{
			playStatus = 4;
		}
		
		if (playbackHandler != null)
		{
			showControlBar(100);
		}
		
		return 0;
	}

	/*
	 * Purpose: start play file.
	 */
	final int startPlayFile()
	{
		// The common play path for both modes. It selects the service, applies codec, parental and
		// audio settings, calls play(), then updates status, buttons, title and radio/scrambled
		// indications. It returns -1 if the session is missing or select or play fails.
		Log.d(TAG, "doStartPlayFile");
		
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetInvalidated();
		}
		
		if ((session == null) || (cipl == null))
		{
			return -1;
		}
		
		// Only a live source re-reads the service count here; the surface view is hidden and shown
		// again before that.
		if (sourceType == stateTwo)
		{
			surfaceView.setVisibility(View.INVISIBLE);
			surfaceView.setVisibility(View.VISIBLE);
			if (pendingSurfaceReset)
			{
				pendingSurfaceReset = false;
			}
			serviceCount = session.getValue("nservice");
			Log.d(TAG, "PlayListener mServiceCnt = " + serviceCount);
		}
		
		// Start time for the 8-second window in onSignalStrength.
		playStartTime = SystemClock.uptimeMillis();
		
		// A stateZero file skips service selection; any other source selects currentServiceId,
		// which is 0 for files.
		if (sourceType != stateZero)
		{
			int servId = currentServiceId();
			if (session.select("service", servId).failed())
	        {
	        	Log.i(TAG, "Failed to select service: " + servId);
	            return -1;
	        }
			else
			{
				Log.i(TAG, "Success to select service: " + servId);
			}
		}
		
		requestAudioFocus();
		
		// In signal-info mode message 30 is scheduled after the scan parameters' updateInterval in
		// milliseconds.
		if (DeviceConfig.isSignalInfoMode())
		{
			ScanParams mScanParams = DeviceConfig.getScanParams();
			if (mScanParams != null)
			{
				int schedule = mScanParams.updateInterval;
				
				playbackHandler.sendEmptyMessageDelayed(30, schedule);
			}
		}
		
		// The saved codec mode is applied again before every play, so a decoder change in the
		// dialog takes effect on the next start.
		int videoCodecMode = prefs.getVideoCodecMode(this);
		session.setValue("videocodecmode", videoCodecMode);
		Log.i(TAG, "set video codec mode to " + videoCodecMode + " (HW2 == 2)");

		// Sizes from the previous stream are cleared, so layoutSurface (ratio 0) and
		// refreshSubtitleContainer (size 0) skip work until the new stream reports its size.
		videoWidth = 0;
		videoHeight = 0;
		pendingVideoWidth = 0;
        pendingVideoHeight = 0;
		videoSrcRatio = 0;
		
		// Parental limits are registered with the session before play() for every start.
		ParentalPasswordStore.getInstance().register(this, session);
		
		if (mServiceInfoPopup != null)
		{
			mServiceInfoPopup.reset();
		}
		
		applyAudioMode();
		
		// Any open track or setting dialog is closed because its choices belong to the previous
		// stream.
		if (currentDialog != null)
		{
    		currentDialog.dismiss();
    	}
		currentDialog = null;
		
		//play program.
		if (session.play().failed())
		{
			Log.d(TAG, "doStartPlayFile error!");
			return -1;
		}
		
		Log.d(TAG, "start play!");
		
		// After a successful play, live mode records the service as the last one and shows its
		// title; file mode shows the file name.
		if (isLive)
		{
			playStatus = 3;
			playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_record);
			saveLastService();
			updateChannelTitle();
			
			// Recording is turned off on the control bar right after a live play starts.
			playControl.setRecEnabled(false);
		}
		else
		{
			playStatus = 0;
			playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_pause);
			
			//Set program name to PlayControlView.
			String title = filePath.substring(filePath.lastIndexOf("/") + 1);
			// The title is the text after the last "/", so "/mnt/media/show.ts" shows as
			// "show.ts"; a path without "/" gives lastIndexOf -1, and the whole path is shown.
			playControl.setChannelText(title == null ? filePath : title, "");
			
			// A position above 0 saved before a decoder change is restored by message 32,
			// 200 ms after play starts.
			if (savedPosition > 0)
		 	{
				playbackHandler.sendEmptyMessageDelayed(32, 200);
		 	}
		}
		
		// Clears any "video not supported" text and cancels its pending message 21.
		if (videoNotSupported != null)
		{
			if (playbackHandler.hasMessages(21))
			{
				playbackHandler.removeMessages(21);
			}
			videoNotSupported.setText("");
			videoNotSupported.setVisibility(View.GONE);
		}
		
		CSplitBlob mShowBlob = null;
		// Row 0 of the service description is read: column 6 as the CA text and column 5 as the
		// service type.
		mShowBlob = session.show("service " + currentServiceId());
		if(isLive && mShowBlob != null)
		{
			String freeCa = mShowBlob.getItem(0, 6);
			// A missing CA text, or anything other than "Free" in any case or exactly "Free to
			// Air", counts as scrambled; in live mode it posts the encrypted-channel notice after
			// 100 ms.
			if((freeCa==null) || !(freeCa.equalsIgnoreCase("Free") || freeCa.equals("Free to Air")))
			{
				// scrambled channel
				playbackHandler.postDelayed(new EncryptedChannelNotifier(this), 100);
			}
		}
		
		if(mShowBlob != null)
		{
			String srvtype = mShowBlob.getItem(0, 5);
			Log.d(TAG, "service type:" +srvtype);
			// Radio services get a black surface and the radio icon; for any other type the icon
			// is made INVISIBLE and the surface background removed.
			if("Digital Radio".equals(srvtype) || "Analog Radio".equals(srvtype))
			{
				surfaceView.setBackgroundColor(Color.parseColor("#ff000000"));
				mRadioIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				mRadioIcon.setVisibility(View.INVISIBLE);
				surfaceView.setBackgroundResource(0);//0 removes the background
			}
		}
		
		return 0;
	}

	/*
	 * Purpose: close the press file.	
	 */
	final int closeFile()
	{
		// The progress bar is reset and disabled even when the method then returns -1.
		playControl.resetProgress();
		playControl.setProgressEnabled(false);
		
		Log.d(TAG, "doCloseFile!");
		if (cipl == null || session == null)
		{
			return -1;
		}
		
		// Recording is stopped while playStatus is still 3, since toggleRecording refuses any
		// other status.
		if (isRecording)
		{
			toggleRecording();
		}
		
		// A file is stopped and its source closed (status 2). Live mode only stops (status 4) and
		// keeps the source open, so another service can be selected and played.
		if (!isLive)
		{
			session.stop();
			Log.i(TAG, "+++++++++++++++++++++++++closedSource1");

			session.closeSource();
			Log.i(TAG, "+++++++++++++++++++++++++closedSource2");
			

			playStatus = 2;
			playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_play);
		}
		else
		{
			Log.i(TAG, "+++++++++++++++++++++++++stop1");
			
			session.stop();

			Log.i(TAG, "+++++++++++++++++++++++++stop2");
			
			playStatus = 4;
			playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_record);
		}
		
		if (playbackHandler != null)
		{
			// Message 12 carries signal strength from onSignalStrength; a reading still queued is
			// dropped.
			playbackHandler.removeMessages(12);
		}
		
		if (subtitleText != null)
		{
			subtitleText.setText("");
		}
		
		if (subtitleImage != null)
		{
			subtitleImage.setImageBitmap(null);
		}
		
		// Audio focus is given up on every successful close.
		abandonAudioFocus();
		
		return 0;
	}
	
	/**
	 * Tears down playback once: it closes playback, detaches this activity from the registry
	 * bindSession used, removes queued handler messages, hides the controls and destroys the
	 * record session.
	 */
	private void releaseResources()
	{
		if (isClosed)
		{
			return;
		}
		
		closeFile();
		
		if(container != null)
		{
			ListenerRegistry registry = null;
			// Picks the same registry as bindSession did for this mode.
			if (isLive)
			{
				registry = container.getSession(CiplContainer.mDefSessionStr);
			}
			else
			{
				registry = container.getSession(CiplContainer.mSessionStr_Ex1); 
			}
			
			if (registry != null)
			{
				registry.setStreamListener(null);
				registry.setProgramNameListener(null);
				registry.setChannelListener(null);
				registry.setProgramUpdateListener(null);
				registry.setEventListener(null);
				registry.setPlaybackListener(null);
				registry.setStatusListener(null);
			}
		}
		
		if (playbackHandler != null)
		{
			// Every message number this class posts, from 4 up to 36, lies in 1 to 36; Runnables
			// queued with postDelayed are not removed by this loop.
			for (int i = 1; i <= 36; ++i)
			{
				if (playbackHandler.hasMessages(i))
				{
					playbackHandler.removeMessages(i);
				}
			}
		}
		
		hideControls();		
		if(container != null)
		{ 
			// Called in both modes, after the listeners are cleared.
			container.destoryRecordSession();
		}
		isClosed = true;
	}
	
	/**
	 * Dismisses the service info popup only when it exists and is showing.
	 */
	private void hideServiceInfo()
	{
		if (mServiceInfoPopup != null)
		{
			if (mServiceInfoPopup.isShowing())
			{
				mServiceInfoPopup.dismiss();
			}
		}
	}
	
	/**
	 * Fills the service info popup for the current live service. It reads the name, VPID and APID
	 * from the service description, the present and following events, and frequency, channel, band
	 * and program number from the "/"-separated parameter string.
	 */
	private void updateServiceInfo()
	{
		if (mServiceInfoPopup != null)
		{
			ArrayList<ChannelInfo> chansList = prefs.getChannelList(104);
		 	// Does nothing unless channel list 104 has entries and the entry at servicePosition is
		 	// non-null.
		 	if ((chansList != null) && (chansList.size() > 0) && (chansList.get(servicePosition) != null))
		 	{
				int servId = currentServiceId(); 
				CSplitBlob scSplitBlob = null;
				
				scSplitBlob = session.show("service " + servId);
				if (scSplitBlob == null)
				{
					return;
				}

				//Name
				String scName = scSplitBlob.getItem(0, 1);
				mServiceInfoPopup.setServiceName(scName);
			   	
				//Parameter
				String scParameters = scSplitBlob.getItem(0, 4);

				// The "VPID:" and "APID:" prefixes are stripped so only the PID values are shown.
				String vPID = scSplitBlob.getItem(0, 8);
				if (vPID != null)
				{
					vPID = vPID.replace("VPID:", "");
					mServiceInfoPopup.setValue(InfoKey.VPID, vPID);
				}
				
				String aPID = scSplitBlob.getItem(0, 9);
				if (aPID != null)
				{
					aPID = aPID.replace("APID:", "");
					mServiceInfoPopup.setValue(InfoKey.APID, aPID);
				}
				
				//present
			   	ProgramInfo textFields = new ProgramInfo();
				// One ProgramInfo object is filled from columns 1, 2 and 3 (into text3, text1,
				// text2) for the present event and then refilled the same way for the following
				// event.
				CSplitBlob preSplitBlob = null;
				preSplitBlob = session.show("programpresent " + currentServiceId());
				if (preSplitBlob != null)
				{
					textFields.text3 = preSplitBlob.getItem(0, 1);
					textFields.text1 = preSplitBlob.getItem(0, 2);
					textFields.text2 = preSplitBlob.getItem(0, 3);
					mServiceInfoPopup.setCurrentEvent(textFields);
				}
				
				//following
				CSplitBlob follBlob = session.show("programfollow " + currentServiceId());
				if (follBlob != null)
				{
					textFields.text3 = follBlob.getItem(0, 1);
					textFields.text1 = follBlob.getItem(0, 2);
					textFields.text2 = follBlob.getItem(0, 3);
					mServiceInfoPopup.setNextEvent(textFields);
				}
				
				// An empty or missing parameter string leaves frequency, band, channel and program
				// number as they were.
				if (scParameters == null || scParameters.isEmpty())
			   	{
			   	}
			   	else
			   	{
			   		// Field 2 is the frequency, field 3 the band, field 6 the program number, each
			   		// set only when enough fields exist.
			   		String[] freqList = scParameters.split("/");
			   		
			   		int itemCount = freqList.length;
			   		
			   		if(itemCount >= 3)
			   		{
			   			String frequency = freqList[2];
			   			mServiceInfoPopup.setValue(InfoKey.FREQUENCY, frequency);
			   			
			   			try
			   			{
			   				// The frequency in KHz is multiplied by 1000 for ChannelUtil; for
			   				// example "474000KHz" gives 474000000. Text that is not a number
			   				// leaves the channel number unset.
			   				int frequencyValue = Integer.valueOf(frequency.replace("KHz", "")) * 1000;
			   				int index = ChannelUtil.getChannelNumber(frequencyValue);
			   				mServiceInfoPopup.setValue(InfoKey.CH_NO, "CH-" + String.valueOf(index));
			   			}
			   			catch(NumberFormatException ex)
			   			{
			   				// no channel number for an unparsable frequency
			   			}
			   		}
			   		
			   		if(itemCount >= 4)
			   		{
			   			String band = freqList[3];
						mServiceInfoPopup.setValue(InfoKey.BAND, band);
			   		}
			   		
			   		if(itemCount >= 7)
			   		{
			   			// Only the low 16 bits are shown; for example "65537" & 0xFFFF gives 1.
			   			String programNoStr = freqList[6];
						mServiceInfoPopup.setValue(InfoKey.PROGRAM_NO, String.valueOf(
								Integer.valueOf(programNoStr) & 0xFFFF));
			   		}
			   	}
		 	}
		}
	}
	
	/**
	 * Works only for a live service that is playing (status 3). It hides the control bar and
	 * builds the popup lazily, and fills and shows it only for tuner types 0 and 1.
	 */
	final void showServiceInfo()
	{
		if((session != null) && (playStatus == 3))
		{
			hideControls();
			
			if (mServiceInfoPopup == null)
			{
				mServiceInfoPopup = new ServiceInfoPopup(this);
			}
			
			if (CiplContainer.getTunerType() == 0 || CiplContainer.getTunerType() == 1)
			{
				updateServiceInfo(); 
				mServiceInfoPopup.show();
			}
		 }
	}
	
	/**
	 * Tells the user the parental password was wrong; the cancel listener handles dismissal, and a
	 * touch outside also cancels.
	 */
	final void showParentalError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
		builder.setMessage(R.string.tips_parental_psw_incor);
		builder.setOnCancelListener(new ParentalDialogCancelListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Builds the audio-track chooser from column 0 of each row of the "audio" description, or one
	 * "no MTS" item when there is none. "caudio" pre-selects the current track and defaults to 0;
	 * null is returned without a session.
	 */
	final Dialog createAudioDialog()
	{
		if(session == null)
		{
			return null;
		}

		String [] items = null;
		int selectedAudio = 0 ;
	  	CSplitBlob audioBlob = session.show("audio");
		if (audioBlob == null)
		{
			items = new String[1];

			items[0] = PrefsManager.getString(this, R.string.str_no_mts);
		}
		else
		{
			int count = audioBlob.getNumberRows();

			items = new String[count];
			for (int i = 0; i < count; ++i)
			{
				items[i] = audioBlob.getItem(i, 0);
				Log.i(TAG, "Audio Stream: " + i + ". " + items[i]);
			}

			if (session.getValue("caudio") != null)
			{
				selectedAudio = session.getValue("caudio");
				Log.i(TAG, "Current selected audio stream index is " + selectedAudio);
			}
		}

		String title = PrefsManager.getString(this, R.string.str_mts);
		String ok = PrefsManager.getString(this, R.string.str_ok);

		Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(title)
				.setSingleChoiceItems(items, selectedAudio, new AudioTrackSelectListener(this))
				.setPositiveButton(ok, new DismissClickListener(this)).create();
		return dialog;
	}

	/**
	 * Offers dual, main and sub items, whose positions match audioChannelNames "Stereo", "Left"
	 * and "Right". For example a current mode of "left" matches index 1 and pre-selects main.
	 */
	final Dialog createAchsDialog()
	{
		if(session == null)
		{
			return null;
		}

		String [] items = null;
		int selectedAudio = 0;

		items = new String[3];
		items[0] = PrefsManager.getString(this, R.string.str_achs_dual);
		items[1] = PrefsManager.getString(this, R.string.str_achs_main);
		items[2] = PrefsManager.getString(this, R.string.str_achs_sub);

		String title = PrefsManager.getString(this, R.string.str_achs);
		String ok = PrefsManager.getString(this, R.string.str_ok);

		// resolveAudioMode may also push the saved audio mode to the session before the dialog is
		// built.
		String currentAudio = resolveAudioMode();
		if (currentAudio != null)
		{
			for (int i = 0; i < audioChannelNames.length; ++i)
			{
				if (audioChannelNames[i].equalsIgnoreCase(currentAudio))
				{
					selectedAudio = i;
					break;
				}
			}

			Log.i(TAG, "Current selected audio channel is " + currentAudio);
		}

		Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(title)
				.setSingleChoiceItems(items, selectedAudio, new AudioModeSelectListener(this))
				.setPositiveButton(ok, new EmptyClickListener(this)).create();
		return dialog;
	}

	/**
	 * Builds the subtitle chooser with "off" at index 0 and each subtitle track shifted up by one.
	 * Building it also applies the chosen track to the session through enableSubtitle or
	 * disableSubtitle.
	 */
	final Dialog createSubtitleDialog()
	{
		if(session == null)
		{
			return null;
		}

		String [] items = null;
		int selectIdx = 0 ;
		String off = PrefsManager.getString(this, R.string.str_off); 


	  	CSplitBlob blob = session.show("subtitle");
		if (blob == null)
		{
			items = new String[1];

			items[0] = off;
		}
		else
		{
			// The list holds count + 1 items because of the leading "off" entry.
			int count = blob.getNumberRows();
			items = new String[count+1];
			items[0] = off;

			for (int i = 0; i < count; ++i)
			{
				items[i+1] = blob.getItem(i, 0);
				Log.i(TAG, "found subtitle:" + i+"   " + items[i+1]);
			}

			// The saved index wins over the session's "csubtitle" whenever it is below count,
			// including -1. For example count 2, csubtitle 0 and saved 1 give index 1,
			// enableSubtitle(1), and dialog row 2.
			selectIdx = session.getValue("csubtitle");
			int lastIdx = PrefsManager.getSubtitleIndex(this);
			if (lastIdx < count)
			{
				Log.i(TAG, "get csubtitle:" + selectIdx);
				if (selectIdx != lastIdx )
				{
					selectIdx = lastIdx;
				}					
			}

			// A negative index turns subtitles off; otherwise the track is selected and its index
			// saved.
			if (selectIdx < 0)
			{
				disableSubtitle();
			}
			else
			{
				enableSubtitle(selectIdx);
			}
			// Shifts to dialog rows past "off"; -1 stays -1, which AlertDialog shows as no checked
			// row.
			if (selectIdx >= 0) selectIdx += 1;
		}

		String title = PrefsManager.getString(this, R.string.str_pb_subtitle);
		String ok = PrefsManager.getString(this, R.string.str_ok);

		Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(title)
				.setSingleChoiceItems(items, selectIdx, new SubtitleSelectListener(this))
				.setPositiveButton(ok, new IgnoreClickListener(this)).create();
		return dialog;
	}

	/**
	 * Software decoder is item 0 and hardware item 1; a saved codec mode of 2 pre-selects
	 * hardware.
	 */
	final Dialog createDecoderDialog()
	{
		if(session == null)
		{
			return null;
		}

		String ok = PrefsManager.getString(this, R.string.str_ok); 
		String title = PrefsManager.getString(this, R.string.str_pb_preferred_decoder);
		String[] items = new String[] {PrefsManager.getString(this, R.string.str_pb_sw_decoder),
				    PrefsManager.getString(this, R.string.str_pb_hw_decoder)};
		int selectIdx = 0;
		// The saved codec mode, not the session's value, decides the pre-selection.
		int videocodeMode = prefs.getVideoCodecMode(this);
		// 2 is the hardware decoder
		if (2 == videocodeMode)
		{
			selectIdx = 1;
		}		
		
		Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(title)
			    .setSingleChoiceItems(items, selectIdx, new VideoCodecModeListener(this))
			    .setPositiveButton(ok, new NeutralClickListener(this)).create();
		return dialog;
	}

	/**
	 * Host battery is item 0 and tuner battery item 1; a saved battery mode of 2 pre-selects the
	 * tuner.
	 */
	final Dialog createBatteryDialog()
	{
		if(session == null)
		{
			return null;
		}

		String ok = PrefsManager.getString(this, R.string.str_ok); 
		String title = PrefsManager.getString(this, R.string.str_pb_preferred_Battery);
		String[] items = new String[] {PrefsManager.getString(this, R.string.str_pb_host_battery),
				    PrefsManager.getString(this, R.string.str_pb_tuner_battery)};
		int selectIdx = 0;
		int powerStatus = this.prefs.getBatteryMode(this);
		// 2 is the tuner battery
		if (2 == powerStatus)
		{
			selectIdx = 1;
		}		
		
		Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(title)
			    .setSingleChoiceItems(items, selectIdx, new AspectRatioListener(this))
			    .setPositiveButton(ok, new NoopClickListener(this)).create();
		return dialog;
	}

	/**
	 * Turns subtitles off in the session, clears the shown image, drops queued subtitle data
	 * (message 14 from onData) and saves -1 as the chosen index.
	 */
	final void disableSubtitle()
	{
		//disable subtitle
		session.select("subtitle", -1);
		session.setValue("subtitle", 0);
		subtitleImage.setImageBitmap(null);
		if (playbackHandler.hasMessages(14))
		{
			playbackHandler.removeMessages(14);
		}
		PrefsManager.setSubtitleIndex(this, -1);
		Log.i(TAG, "Disable Subtitle ...");	
	}

	/**
	 * Defaults to 1 when no mode has been saved; saveAspectRatio writes the same key.
	 */
	final int getAspectRatioMode()
	{
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("aspect_ratio_mode", 1);
	}
	
	/**
	 * Sizes and places the surface inside the visible display frame by the saved aspect mode: 0 or
	 * unknown stretches, 1 letterboxes, 2 zooms and crops. It then realigns the subtitle
	 * container.
	 */
	final void layoutSurface()
	{
		Rect r = new Rect();
       	this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenW = r.width();
        int screenH = r.height();
        Log.i(TAG, "screen: (" + screenW + ", " + screenH + ")");
        
		float videoRatio = videoSrcRatio;
		Log.e(TAG, "mVideoSrcRatio is " + videoSrcRatio);
		// A ratio of 0 means the video size is not known yet, so the layout is left unchanged.
		if (videoRatio <= 0.0f)
		{
			return;
		}
		try
		{
			final int aspectRatioMode = getAspectRatioMode();
			switch (aspectRatioMode)
			{
				case 0:
					//stretch mode
					surfaceLayoutParams.leftMargin = 0;
					surfaceLayoutParams.topMargin = 0;
					surfaceLayoutParams.width = screenW;
					surfaceLayoutParams.height = screenH;
					break;
				// Example for 1920x1080 with ratio 1.333: 1080 * 1.333 = 1440 < 1920, so width is
				// 1440, height 1080 and left margin (1920 - 1440) / 2 = 240.
				case 1:
					//letterbox mode
					if (screenW > (int)(screenH * videoRatio))
					{
						surfaceLayoutParams.topMargin = 0;
						surfaceLayoutParams.height = screenH;
						surfaceLayoutParams.width = (int)(screenH * videoRatio);
						surfaceLayoutParams.leftMargin = (screenW - surfaceLayoutParams.width) / 2;
					}
					else
					{
						surfaceLayoutParams.leftMargin = 0;
						surfaceLayoutParams.width = screenW;
						surfaceLayoutParams.height = (int)(screenW / videoRatio);
						surfaceLayoutParams.topMargin = (screenH - surfaceLayoutParams.height) / 2;
					}
					break;
				// Example for 1920x1080 with ratio 1.333: width 1920, height 1920 / 1.333 = 1440,
				// top and bottom margins (1080 - 1440) / 2 = -180, so the picture overflows and is
				// cropped.
				case 2:
					//zoom mode
					if (screenW > (int)(screenH * videoRatio))
					{
						surfaceLayoutParams.leftMargin = 0;
						surfaceLayoutParams.width = screenW;
						surfaceLayoutParams.height = (int)(screenW / videoRatio);
						surfaceLayoutParams.topMargin = (screenH - surfaceLayoutParams.height) / 2;
						surfaceLayoutParams.bottomMargin = (screenH - surfaceLayoutParams.height) / 2;
					}
					else
					{
						surfaceLayoutParams.topMargin = 0;
						surfaceLayoutParams.height = screenH;
						surfaceLayoutParams.width = (int)(screenH * videoRatio);
						surfaceLayoutParams.leftMargin = (screenW - surfaceLayoutParams.width) / 2;
						surfaceLayoutParams.rightMargin = (screenW - surfaceLayoutParams.width) / 2;
					}
					break;
				default:
					//stretch mode
					surfaceLayoutParams.leftMargin = 0;
					surfaceLayoutParams.topMargin = 0;
					surfaceLayoutParams.width = screenW;
					surfaceLayoutParams.height = screenH;
					break;
			}
			
			Log.i(TAG, "[layoutSurfaceOfHor] lm,tm,w,h:" + surfaceLayoutParams.leftMargin + ","
					+ surfaceLayoutParams.topMargin + "," + surfaceLayoutParams.width + ","
					+ surfaceLayoutParams.height);

			Log.i(TAG, "rm = " + surfaceLayoutParams.rightMargin + ", bm = " + surfaceLayoutParams.bottomMargin);

			Log.i(TAG, "[layoutSurfaceOfHor] --- mSurfaceView: " + surfaceView);
	        surfaceView.setLayoutParams(surfaceLayoutParams);
	          
           	// Subtitles must follow each new surface size, so the container is realigned after
           	// every layout.
           	surfaceLayoutChanged = true;
            refreshSubtitleContainer();
		}
		catch (Exception e)
		{
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Fits the subtitle container to the video picture inside the surface, using the smaller of
	 * the two scale factors. It returns early while the surface is hidden or either size is 0.
	 */
	final void refreshSubtitleContainer()
	{
		if ((surfaceView == null) || (!surfaceView.isShown()))
		{
			return;
		}
		RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
		// Both the surface size and the video size are needed for the scale factors below.
		if (surfaceViewLayoutParams.width == 0 || surfaceViewLayoutParams.height == 0
				|| videoWidth == 0 || videoHeight == 0)
		{
			return;
		}
		
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		int screenH = getWindowManager().getDefaultDisplay().getHeight();
		
		RelativeLayout surfaceContainer = (RelativeLayout)findViewById(R.id.surface_container);
		if (subtitleContainer == null)
		{

		}
		else
		{
			RelativeLayout.LayoutParams paramsSubtitleContainer = (RelativeLayout.LayoutParams)subtitleContainer.getLayoutParams();
			paramsSubtitleContainer.leftMargin = surfaceViewLayoutParams.leftMargin;
			paramsSubtitleContainer.width = surfaceViewLayoutParams.width;
			
			if (surfaceViewLayoutParams.width > screenW)
			{
				paramsSubtitleContainer.width = screenW;
				paramsSubtitleContainer.leftMargin = 0;
				paramsSubtitleContainer.rightMargin = 0;
			}
			
			Log.i(TAG, "paramsSurfaceView(w, h): (" + surfaceViewLayoutParams.width + ", " + surfaceViewLayoutParams.height + ")");
			double dZoomX = (surfaceViewLayoutParams.width + 0.0) / videoWidth;
			double dZoomY = (surfaceViewLayoutParams.height + 0.0) / videoHeight;
			boolean bUseX = (dZoomX < dZoomY);
			
			Log.i(TAG, "dZoomX: " + dZoomX + ", dZoomY: " + dZoomY + ",  bUseX: " + bUseX);
			
			// Example: surface 1440x1080 and video 720x576 give zoomX 2.0 and zoomY 1.875, so Y is
			// used: height 1080, width 720 * 1080 / 576 = 1350, side margins (1440 - 1350) / 2 =
			// 45.
			if (bUseX)
			{
				paramsSubtitleContainer.height = videoHeight * surfaceViewLayoutParams.width / videoWidth ;
				paramsSubtitleContainer.width = surfaceViewLayoutParams.width;
			}
			else
			{
				paramsSubtitleContainer.height = surfaceViewLayoutParams.height;
				paramsSubtitleContainer.width = videoWidth * surfaceViewLayoutParams.height / videoHeight;
			}
			
			// center horizontally over the surface
			paramsSubtitleContainer.leftMargin = (surfaceViewLayoutParams.width - paramsSubtitleContainer.width)/2;
			paramsSubtitleContainer.rightMargin = (paramsSubtitleContainer.leftMargin);
			
			paramsSubtitleContainer.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.surface_view);
			
			// When the zoomed surface is taller than the screen, the container is also pinned to
			// the parent's bottom.
			if (surfaceViewLayoutParams.height > screenH)
			{
				paramsSubtitleContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			
			Log.i(TAG, "[refreshSubtitleContainer] lm,tm,w,h:" + paramsSubtitleContainer.leftMargin + ","
					+ paramsSubtitleContainer.topMargin + "," + paramsSubtitleContainer.width + ","
					+ paramsSubtitleContainer.height);

			Log.i(TAG, "rm = " + paramsSubtitleContainer.rightMargin + ", bm = " + paramsSubtitleContainer.bottomMargin);
			surfaceContainer.updateViewLayout(subtitleContainer, paramsSubtitleContainer);
		}
	}
	
	/*
	 * Purpose: store the finished recording with its duration and video ratio.
	 */
	final void saveRecordedFile()
	{
		// Stores the finished recording with its duration and video ratio. Whatever happens,
		// mRecording is cleared, so each recording is saved at most once.
		try
		{
			if(null == mRecording) return;
			/* Actual rec duration(ms) */
			long recDuration = System.currentTimeMillis() - mRecording.startTime;
			// The duration is the wall-clock time since the entry's startTime in milliseconds,
			// passed as text to formatDuration.
			mRecording.duration = PrefsManager.formatDuration(String.valueOf(recDuration));
			prefs.addRecording(mRecording);

			// When no video ratio is known yet, 1.6 is stored instead.
			float ratio = videoSrcRatio;
            if (ratio <= 0)
            {
                ratio = 1.6f;
            }
		
			PrefsManager.saveRecordingInfo(prefs.getDbHelper(), mRecording, ratio);
			
			Log.i(TAG, "SaveRecedFileToDB------->" + Thread.currentThread().getName() +"---->" + mRecording.fileName);
		}
		catch(Exception except)
		{
			except.printStackTrace();
		}
		finally 
		{
		    mRecording = null;	
		}
	}
	
	/**
	 * Starts or stops recording of the playing live service. It returns -1 unless a session exists
	 * and playStatus is 3, and 0 otherwise, including when storage checks refuse to start.
	 */
	final int toggleRecording()
	{
		if (session == null || playStatus != 3)
		{
			return -1;
		}
		
		String recpath = prefs.getRecordPath(false);
		ListenerRegistry registry = container.getSession(CiplContainer.mDefSessionStr);

		// Stopping removes the info listener and stops the timer before stop("record").
		// isRecording becomes false on both outcomes, but the file is saved only on success.
		if (isRecording)
		{
			if (registry != null)
			{
				registry.setInfoListener(null);
			}

       		stopRecordTimer();
			CiplError ce = session.stop("record");
			if (!ce.failed())
			{
				Log.e(TAG, "stop record OK");
				isRecording = false;
				playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_record); 
				showToast(PrefsManager.getString(this, R.string.str_save_record_file_to) + "\r\n" + recpath);
				
		    	saveRecordedFile();				
			}
			else
			{
				isRecording = false;
			}
		}
		else
		{
			// External storage must be mounted before a recording is started.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				showToastLong(PrefsManager.getString(this, R.string.str_sdcard_notready));
				return 0;
			}
			
			// Recording is refused while the free space getAvailableSpace reports for the record
			// path is below 2048.
			long sdCardCapacity = CommonUtils.getAvailableSpace(recpath, 1);
			if (sdCardCapacity < 2048)
			{
				showToastLong(PrefsManager.getString(this, R.string.str_nofreespace));
				return 0;
			}

			// recordCallback is attached before start("record") and removed again if the start
			// fails.
			if (registry != null)
			{
				registry.setInfoListener(recordCallback);
			}

			// The same number goes to both file limit and space, 2048 in MP4 mode and 4096
			// otherwise; MP4 mode also sets the record format.
			if (DeviceConfig.useMp4Recording())
			{
				session.setValue("recordfilelimit", 2048);
				session.setValue("recordspace", 2048);
			}
			else
			{
				session.setValue("recordfilelimit", 4096);
				session.setValue("recordspace", 4096);
			}
			
			if (DeviceConfig.useMp4Recording())
			{
				session.setString("recordformat", "mp4");
			}
			
			Log.d(TAG, "recordspace: " + session.getValue("recordspace"));
			CiplError ce = session.start("record", prefs.getRecordPath(true));
			// Only an error equal to CiplError.CI_SOK counts as a successful start.
			if (CiplError.CI_SOK == ce)
			{
				isRecording = true;
				playControl.setButtonBackground(R.id.btn_tc_rec_play_pause, R.drawable.btn_record_stop); 
				showToastLong(PrefsManager.getString(this, R.string.str_start_recording));
				startRecordTimer();
			}
			else
			{
				showToastLong(PrefsManager.getString(this, R.string.str_record_fail));
				
				if (registry != null)
				{
					registry.setInfoListener(null);
				}
			}
		}
		
		return 0;
	}

	/**
	 * Schedules the control bar through message 10 after delayMillis, replacing one already
	 * pending. In signal-info mode the message carries ShowControlBar false.
	 */
	void showControlBar(int delayMillis)
	{
		if(playbackHandler.hasMessages(10))
			playbackHandler.removeMessages(10);
		
		scheduleControlsHide();
		Message msg = new Message();
		msg.what = 10;
		Bundle bd = new Bundle();
		bd.clear();
		
		// The Bundle flag is the only difference between signal-info mode and normal mode.
		if(DeviceConfig.isSignalInfoMode())
			bd.putBoolean("ShowControlBar", false);
		else
			bd.putBoolean("ShowControlBar", true);
		
		msg.setData(bd);
		
		playbackHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	/**
	 * Shows the blinking recording flag and a 00:00:00 counter, stamps mRecBeginTime, starts the
	 * ticker thread and disables the pop menu while recording.
	 */
	private void startRecordTimer()
	{
		if(livingRecordingFlag != null)
		{
    		livingRecordingFlag.setVisibility(View.VISIBLE);
    		livingRecordingFlag.setBackgroundResource(R.anim.living_record_coruscate);
    		AnimationDrawable rocketAnimation = (AnimationDrawable)livingRecordingFlag.getBackground();
			if(rocketAnimation != null && !rocketAnimation.isRunning())
			{
				rocketAnimation.start();
				Log.d(TAG, "start signal animation");
			}
		}
		
		if (recTimeDisplay != null)
		{
			recTimeText = "00:00:00";
			recTimeDisplay.setText(recTimeText);
			recTimeDisplay.setVisibility(View.VISIBLE);
		}

		mRecBeginTime = new Date();
		
		// stopRecordTimer sets the field to null, so each recording normally gets a new Thread; a
		// Thread object cannot be started twice.
		if (recordTimer == null)
		{
			recordTimer = new Thread(new ClockTicker(this));
		}
		recordTimer.start();
		
		playControl.setPopMenuEnabled(false);
	}

	/**
	 * Undoes startRecordTimer: it stops the flag animation and hides the flag, interrupts and
	 * drops the ticker, hides and resets the counter, and re-enables the pop menu.
	 */
	final void stopRecordTimer()
	{
		if (livingRecordingFlag != null)
		{
			if(livingRecordingFlag.getBackground() instanceof AnimationDrawable)
			{
				AnimationDrawable rocketAnimation = (AnimationDrawable)livingRecordingFlag.getBackground();
				if(rocketAnimation != null && rocketAnimation.isRunning())
				{
					rocketAnimation.stop();
					Log.d(TAG, "stop signal animation");
				}
			}
			// The background is removed, so the next startRecordTimer loads the animation again.
			livingRecordingFlag.setBackgroundDrawable(null);
			livingRecordingFlag.setVisibility(View.GONE);
		}
		
		if (recordTimer != null)
		{
			recordTimer.interrupt();
			recordTimer = null;
		}
		
		if (recTimeDisplay != null)
		{
			recTimeText = "00:00:00";
			recTimeDisplay.setText(recTimeText);
			recTimeDisplay.setVisibility(View.GONE);
		}
		
		playControl.setPopMenuEnabled(true);
	}
	
	ViewBinder serviceSelectListener = new ServiceSelectListener(this);
	
	/**
	 * All numbered messages posted in this class go through this handler.
	 */
	final Handler playbackHandler = new PlaybackHandler(this);
	
	/**
	 * Dismissed and cleared by startPlayFile before each play.
	 */
	AlertDialog currentDialog = null;
	int dialogChoice = 0;
	int subtitleCounter = 0;
	
	/**
	 * In live mode maps servicePosition to its stored service id; in file mode it always gives 0.
	 */
	final int currentServiceId()
	{
		if (isLive)
		{
			return prefs.getServiceId(servicePosition);
		}
		
		return 0;
	}
	
	/**
	 * Shows "number.  name" plus the present event for the current live service. An out-of-range
	 * position clears the title.
	 */
	final void updateChannelTitle()
	{
        String chName = null;
		ArrayList<ChannelInfo> chansList = prefs.getChannelList(104);

		if (chansList != null)
		{ 
			if ((chansList == null) || (servicePosition >= chansList.size()))
			{
				playControl.setChannelText("", "");
				return;
			}
		
			ChannelInfo info = chansList.get(servicePosition);
			
            // With LCN display, an LCN of "0" or "00.00" shows the name alone, and for example LCN
            // "12" gives "12.  News". Without LCN display, position 4 gives "5.  News".
            if(CiplContainer.useLcnToDisplay())
            {
            	if(info.lcn.equalsIgnoreCase("0") || info.lcn.equalsIgnoreCase("00.00"))
            	{
            		chName = info.name ;
            	}
            	else
            	{
            		chName = info.lcn + ".  " + info.name ;
            	}
			}
            else
            {
				chName = String.valueOf(servicePosition+1) + ".  " + info.name ;
            }
			
			String programInfo = getProgramInfoText();
			
			playControl.setChannelText(chName, programInfo);
		}	
	}

	/**
	 * Builds "time range event name" from row 0 of the present-event description: column 0 is the
	 * name, columns 2 and 3 the start and stop. It returns an empty string when nothing is
	 * available.
	 */
	private String getProgramInfoText()
	{
		if (session == null)
		{
			return new String("");
		}
		
		CSplitBlob blob = session.show("programpresent " + currentServiceId());
		if (blob == null)
		{
			return new String("");
		}
		
		int count = blob.getNumberRows();
		String text = null;

		if (0 < count)
		{
			try
			{
				String eventName = blob.getItem(0, 0);
				String eventStart = blob.getItem(0, 2);
				String eventStop = blob.getItem(0, 3);

				// Characters 11 to 18 are taken, so a value laid out as "YYYY-MM-DD hh:mm:ss"
				// yields "hh:mm:ss"; a shorter or null value throws and leaves the text empty.
				String start = eventStart.substring(11, 19);
				String stop = eventStop.substring(11, 19);
				text = CommonUtils.formatTimeRange(this, start, stop) + " " + eventName;
			}
			catch (Exception e)
			{
				// malformed event times: show no program info
			}
		}
		
		if (text == null)
		{
			text = new String("");
		}

		return text;
	}
	
	/**
	 * Stores the current service id as the last channel, in live mode only.
	 */
	private void saveLastService()
	{
		if (isLive && prefs != null)
		{
			prefs.setCurrentChannelId(currentServiceId());
		}
	}

	/**
	 * Handles the volume keys: it always unmutes, and refreshes the control bar after 200 ms when
	 * it is showing. onKeyDown still passes the key to the system.
	 */
	private void onControlKeyPressed()
	{
		if (playControl == null)
		{
			return;
		}

		// Any volume key clears mute, so the user hears the volume change.
		playControl.setMute(false, true);
		
		if (playControl.isShowing())
		{
			playbackHandler.postDelayed(new ControlsUpdateTask(this), 200);
		}
	}

	final void showControls() {
		if (playControl == null)
			return;

		// A bar already showing is left as is; otherwise a refresh is queued 200 ms later and the
		// bar shown.
		if (!playControl.isShowing())
		{
			playbackHandler.postDelayed(new ControlsRefreshTask(this), 200);
			playControl.show();
		}
	}

	final void hideControls() {
		if (playControl == null)
			return;

		if (playControl.isShowing())
			playControl.hide();
	}
	
	final void scheduleControlsHide()
	{
		if(playControl != null)
			playControl.scheduleAutoHide();
	}
	
	/**
	 * Purpose:Display the 'play' transparent button popup.
	 */
	final void showPlayPopup()
	{
		// The control bar is hidden before the transparent play button covers the screen.
		hideControls();
		// The popup and its view are built once and reused on every later call.
		if (playPopup == null)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			playPopupView = (RelativeLayout) inflater.inflate(R.layout.playback_playbtn_popup, null);
			
			playPopup = new PopupWindow(playPopupView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// Not focusable, so key events such as Back keep reaching the activity while the popup
			// is up.
			playPopup.setFocusable(false);
			
			Button playBtn = (Button) playPopupView.findViewById(R.id.btn_tc_rec_play_pause);
			playBtn.setOnClickListener(new PlaybackTapClickListener(this));
			
			playPopupView.setOnTouchListener(new PlayPopupTouchListener(this));
		}
		
		// Placed at the top-left with gravity 0, filling the parent.
		playPopup.showAtLocation(playPopupView, 0, 0, 0);
		playPopup.update();
	}
	
	final void dismissPlayPopup()
	{
		if (playPopup != null)
		{
			playPopup.dismiss();
		}
	}
	
	/**
	 * Releases playback before finish(); isClosed then stops the onDestroy call from repeating it.
	 */
	final void exitActivity()
	{
		releaseResources();

		Log.i(TAG, "exitActivity");
		finish();
	}
	
	/**
	 * Returns the audio mode in effect. If the session reports one and a different saved mode
	 * exists (ignoring case), the saved one is written to the session and returned. For example
	 * session "Stereo" and saved "Left" give "Left".
	 */
	private String resolveAudioMode()
	{
	    String audio = session.getString("audiomode");
	    if (audio != null)
	    {
	        String selectedAudio = PrefsManager.getAudioMode(this);

	        // A null session mode returns null without applying the saved mode.
	        if (selectedAudio != null && !selectedAudio.equalsIgnoreCase(audio))
	        {
	        	session.setString("audiomode", selectedAudio);
	        	return selectedAudio;
	        }
	    }
	    
	    return audio;
	}
	
	/**
	 * Called before each play so the saved audio mode is pushed to the session; the returned value
	 * is ignored.
	 */
	private void applyAudioMode()
	{
		resolveAudioMode();
	}
	
	/**
	 * Subtitles are switched on before the track is selected; the index is saved so
	 * createSubtitleDialog can restore it.
	 */
	void enableSubtitle(int selectIdx)
	{					
		session.setValue("subtitle", 1);
		session.select("subtitle", selectIdx);
		subtitleImage.setImageBitmap(null);
		PrefsManager.setSubtitleIndex(this, selectIdx);
		Log.i(TAG, "enable subtitle:" + selectIdx);
	}
	/**
	 * commit() writes at once, so getAspectRatioMode sees the new mode on the very next
	 * layoutSurface.
	 */
	void saveAspectRatio(int aspectRatioMode)
	{
		try
		{
			SharedPreferences sharedPerferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPerferences.edit();
            editor.putInt("aspect_ratio_mode", aspectRatioMode);
            editor.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Stored by onVideoSizeChanged right before message 17 is posted, and zeroed by startPlayFile.
	 */
	int pendingVideoWidth = 0;
    int pendingVideoHeight = 0;
    
    /**
     * Positions match the dual, main and sub items of createAchsDialog.
     */
    String[] audioChannelNames = new String[] {"Stereo", "Left", "Right"};
    /**
     * startPlayFile posts message 32 for a file only when this is above 0; -1 means nothing to
     * restore.
     */
    int savedPosition = -1;
    
    /**
     * Passes a percentage to the control bar as a BatteryStatus, with 1 as the second argument;
     * nothing happens before the bar exists.
     */
    void updateBattery(int status)
    {
      if(playControl != null)
      {
        BatteryStatus batteryStatus = new BatteryStatus();
        batteryStatus.setPercent(status);
		playControl.onBatteryChanged(batteryStatus, 1);
      }
    }
    
    /**
     * Copies stream parameters into the service info popup, but only while it is showing. The text
     * is split on ";" and each known key looked up with findValue; keys not found leave their
     * popup fields unchanged.
     */
    final void applyStreamInfo(String streamInfo)
    {
    	if (mServiceInfoPopup == null || !mServiceInfoPopup.isShowing())
		{
    		return;
		}
    	
    	String[] items = streamInfo.split(";");
    	if (items.length > 0)
    	{
    		String rot = PrefsManager.findValue(items, "ROT");
    		if (rot != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.ROTATION, rot);
    		}

    		String fec = PrefsManager.findValue(items, "FEC");
    		if (fec != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.FEC, fec);
    		}

    		String constellation = PrefsManager.findValue(items, "Constellation");
    		if (constellation != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.CONSTELLATION, constellation);
    		}
    		
    		String cr = PrefsManager.findValue(items, "CR");
    		if (cr != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.CODE_RATE, cr);
    		}
    		
    		String gi = PrefsManager.findValue(items, "GI");
    		if (gi != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.GUARD_INTERVAL, gi);
    		}
    		
    		String mplp = PrefsManager.findValue(items, "MPLP");
    		if (mplp != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.MPLP, mplp);
    		}
    		
    		String splp = PrefsManager.findValue(items, "SPLP");
    		if (splp != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.SPLP, splp);
    		}
    		
    		String fft = PrefsManager.findValue(items, "FFT");
    		if (fft != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.FFT, fft);
    		}
    		
    		String pp = PrefsManager.findValue(items, "PP");
    		if (pp != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.PP, pp);
    		}
    		
    		String quality = PrefsManager.findValue(items, "Quality");
    		if (quality != null)
    		{
        		mServiceInfoPopup.setValue(InfoKey.QUALITY, quality);
    		}
    	}
    }
    
    private Runnable layoutSurfaceRunnable = new SurfaceLayoutRunnable(this);
    
    /**
     * Consumed and set to null by saveRecordedFile.
     */
    RecordingEntry mRecording = null;
    /**
     * Installed as the registry's info listener only while a recording runs.
     */
    InfoListener recordCallback = new RecordCallback(this);
    
    /**
     * One shared Toast, so a new message replaces the one on screen instead of stacking.
     */
    private Toast toast = null;
    
    final void showToast(String message)
	{
    	if(toast == null){
    		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    	}
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setText(message);
    	toast.show();
	}
    
    /**
     * Shows the message with LENGTH_SHORT and ignores null messages.
     */
    private void showToastLong(String message)
	{
    	if (message == null)
    	{
    		return;
    	}
    	if(toast == null){
    		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    	}
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.setText(message);
    	toast.show();
	}
  

	/**
	 * Live mode uses the container's shared session and the default registry; file mode creates a
	 * record session and uses the Ex1 registry. With no session, no listeners are registered, and
	 * most methods later return early.
	 */
	private void bindSession() 
	{
		ListenerRegistry registry = null;		
		if (isLive)
		{
			session = container.getCiplSession();
			registry = container.getSession(CiplContainer.mDefSessionStr);
		}
		else
		{
			session = container.createRecordSession();
			registry = container.getSession(CiplContainer.mSessionStr_Ex1); 
		}
		
		if(session != null)
		{
			// Subtitle output format and codec mode are set before any source is opened or played.
			session.setString("subtitleoutput", "argb8888");
			session.setValue("videocodecmode", prefs.getVideoCodecMode(this));
			Log.i(TAG, "set video codec mode to " + prefs.getVideoCodecMode(this) + " (HW2 == 2)");
  	
			if (registry != null)
			{
				registry.setStreamListener(this);
				registry.setProgramNameListener(this);
				registry.setChannelListener(this);
				registry.setProgramUpdateListener(this);
				
				registry.setEventListener(this);
				registry.setPlaybackListener(this);
				registry.setStatusListener(this);
			}
		}
	}
	
	/* || ---------------------------------- ||
	 *    Playback listener
	 * || ---------------------------------- || */
	@Override
	public void onProgramUpdate()
	{
		// Restarts a 1 s timer on each update, so bursts collapse into one message 19; for example
		// five updates 200 ms apart give one message 1 s after the last.
		if (isLive)
		{
			if (playbackHandler.hasMessages(19))
			{
				playbackHandler.removeMessages(19);
			}
			playbackHandler.sendEmptyMessageDelayed(19, 1000);
		}
	}

	/**
	 * Non-positive sizes are ignored; valid ones are kept as pending and handled by a single
	 * message 17 that replaces any queued one.
	 */
	@Override
	public void onVideoSizeChanged(int width, int height) {
		Log.i(TAG, "onVideoSizeChanged Init-->" + width + "," + height);
		if (width <= 0 || height <= 0)
        {
            return;
        }
		
		pendingVideoWidth = width;
        pendingVideoHeight = height;
        if(playbackHandler.hasMessages(17))
        {
        	playbackHandler.removeMessages(17);
        }
        playbackHandler.sendEmptyMessageDelayed(17, 0);
	}

	/**
	 * Forwards the status as message 34 with arg1 2 and the status object.
	 */
	@Override
	public void onBatteryStatusChanged(BatteryStatus status) {
		Log.d(TAG, "battery changed");
        Message msg = new Message();
        msg.what = 34;
        msg.arg1 = 2;
        msg.obj = status;
        if (playbackHandler != null)
        {
        	playbackHandler.sendMessage(msg);
        }
	}

	/**
	 * Only the newest reading is kept queued. Within 8 s of playStartTime, a value below 3 is held
	 * until the 8 s mark. For example value 1 arriving 3000 ms after start is delayed 5000 ms
	 * unless a newer reading replaces it.
	 */
	@Override
	public void onSignalStrength(String msg) {
        if (playbackHandler != null)
        {
        	playbackHandler.removeMessages(12);
        	Message m = new Message();
        	m.what = 12;
        	m.obj = msg;
        	long currentTime  = SystemClock.uptimeMillis();
        	
        	// hold low values back until 8 seconds after playback started
        	if (currentTime - playStartTime < 8000 && Integer.parseInt(msg) < 3)
        	{
        		playbackHandler.sendMessageDelayed(m, 8000 - (currentTime - playStartTime));
        	}
        	else
        	{
    			playbackHandler.sendMessage(m);
        	}
        }
	}


	/**
	 * Refreshes the channel title and list after new service data arrives.
	 */
	@Override
	public void onServicesLoaded(ArrayList<ChannelInfo> newInfoSet) {
		epgRequest = null;
		Log.i(TAG, "doUpdataFinished");
		ArrayList<ChannelInfo> infoSet = prefs.getChannelList(104);

	 	// Merges names, types, CA status, provider and LCN into the stored list by constInfo. This
	 	// happens only while resumed in live mode and when both lists are non-empty. Positions do
	 	// not change, so servicePosition stays valid.
	 	if( infoSet != null && isResumed && isLive && newInfoSet != null 
	 			&& newInfoSet.size() > 0 && infoSet.size() > 0)
	 	{
 			if( infoSet != null && infoSet.size() > 0)
	 		{
 				// Each stored entry takes the values of the last new entry with the same
 				// constInfo; entries without a match keep their old data.
 				for(int i=0;i<infoSet.size();i++)
	 			{
	 				ChannelInfo srcInfo = infoSet.get(i);
	 				for(int j=0;j<newInfoSet.size();j++)
	 				{
	 					ChannelInfo dstInfo = newInfoSet.get(j);
	 					if(srcInfo.constInfo.equals(dstInfo.constInfo))
	 					{
	 						srcInfo.name = dstInfo.name;
	 						srcInfo.serviceType = dstInfo.serviceType;
	 						srcInfo.caStatus = dstInfo.caStatus;
	 						srcInfo.provider = dstInfo.provider;
	 						srcInfo.lcn = dstInfo.lcn;
	 					}
	 				}
	 			}
	 		}
		    // Title and adapter are refreshed only when the control bar exists.
		    if (playControl != null)
		    {
		    	updateChannelTitle();
		    	if( mAdapter != null)
		    	{
			    	mAdapter.notifyDataSetChanged(); 
		    	}
		    }
	 	}
	}

	/**
	 * Shows or hides the no-signal overlay when the device enables it. When shown it is brought to
	 * the front, then the signal status panel is raised above it if visible.
	 */
	public void setNoSignalVisible(boolean visible)
	{
		if(!DeviceConfig.isNoSignalIndicatorEnabled())
		{
			return;
		}
		
		if(mNoSignalContainer == null)
		{
			return;
		}

		if(visible)
		{
    		Log.i(TAG, "show no signal");
    		if(!mNoSignalContainer.isShown())
    		{
    			mNoSignalContainer.setVisibility(View.VISIBLE);
    			mNoSignalContainer.bringToFront();
    			if (isSignalStatusShown())
    			{
    				mSignalStatusContainer.bringToFront();
    			}
    			Log.i(TAG, "mNoSignalContainer.setVisibility(View.VISIBLE)");
    		}
		}
		else
		{
    		if(mNoSignalContainer.isShown())
    		{
    			mNoSignalContainer.setVisibility(View.INVISIBLE);
    			Log.i(TAG, "mNoSignalContainer.setVisibility(View.INVISIBLE)");
    		}
		}
	}

	
	public boolean isSignalStatusShown()
	{
		if (mSignalStatusContainer == null)
		{
			return false;
		}
		else
		{
			return mSignalStatusContainer.isShown();
		}
	}
	
	public void showSignalStatus()
	{
		if (mSignalStatusContainer != null)
		{
			mSignalStatusContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideSignalStatus()
	{
		if (mSignalStatusContainer != null)
		{
			mSignalStatusContainer.setVisibility(View.INVISIBLE);
			mSignalStatusText.setText("");
		}
	}
	
	/**
	 * Red text marks an error and showInfoText uses white; both only write while the status panel
	 * is visible.
	 */
	public void showSignalError(String text)
	{
		if (isSignalStatusShown())
		{
			mSignalStatusText.setText(text);
			mSignalStatusText.setTextColor(Color.RED);
		}
	}
	
	public void showInfoText(String text)
	{
		if (isSignalStatusShown())
		{
			mSignalStatusText.setText(text);
			mSignalStatusText.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Only a ready status acts, by showing the control bar at once.
	 */
	@Override
	public void onStatus(boolean bReady, int audioStream, int videoStream, boolean bSwitch)
	{
		//ready: show the control bar now
		if (bReady)
		{
			showControlBar(0);
		}
	}
	
	/**
	 * A failed init still continues after posting message 27. Nothing more happens while the play
	 * popup is showing; otherwise device-source mode starts a scan of the quoted file and normal
	 * mode shows the control bar.
	 */
	@Override
	public void onInitEnd(boolean success, String fileNames)
	{
		super.onInitEnd(success, fileNames);

		Log.d(TAG, "onInitEnd");
		if (!success)
		{
			playbackHandler.sendEmptyMessage(27);
		}
		
 		if (playPopup == null || !playPopup.isShowing())
		{
			if(DeviceConfig.useDeviceSource())
			{
				session.execute("startscan file \"" + filePath + "\"");
			}
			else
			{
				showControlBar(0);
			}
		}
	}


	/**
	 * Forwards the data array as message 14 with is_audio in arg1 and len in arg2; disableSubtitle
	 * removes this same message.
	 */
	@Override
	public void onData(int [] data, int is_audio, int len)
	{
		Message msg = new Message();
        msg.what = 14;
        msg.arg1 = is_audio;
        msg.arg2 = len;
        msg.obj = data;

        if (playbackHandler != null)
        {
        	playbackHandler.sendMessage(msg);
        }	
	}
	
	/**
	 * Changes live channel on a horizontal swipe of more than 50 px: left goes to the next
	 * channel, right to the previous, wrapping at both ends. It closes the current playback and
	 * updates the title, but does not start the new channel itself.
	 */
	public boolean onSwipeChannel(MotionEvent e1, MotionEvent e2)
	{
		if(isLive)
		{
			//live mode
			ArrayList<ChannelInfo> chansList = prefs.getChannelList(104);
			// At least two channels are needed for a swipe to change anything.
			if(chansList == null || chansList.size() < 2)
			{
				return false;
			}
			
			int newChan=0;
			// swipe to the left: next channel
			if( (e1.getX() > e2.getX())&& ((e1.getX() - e2.getX() > 50)))
			{
	            // Past the end wraps to 0; with 10 channels, position 9 goes to 0.
	            newChan = servicePosition + 1;   
	            if(newChan < 0 || newChan >= chansList.size() )
	            {
	               newChan=0;
	            }
	        }   
	        // swipe to the right: previous channel
	        else if(  (e1.getX() < e2.getX())&&   (e2.getX() - e1.getX()  > 50))
	        {  
	            // Below 0 wraps to the last entry; with 10 channels, position 0 goes to 9.
	            newChan = servicePosition -1;   
	            if(newChan < 0  || newChan >= chansList.size())
	            {
	         		newChan=chansList.size()-1;
	            }  
	        } 
	        else
	        {
	        	return false;
	        }
	        // The swipe is still reported as consumed when the session reports no services.
	        if(serviceCount <= 0 )
	        {
				return true;
	        }
			
			// The position changes only for a live stream that is playing (3) or stopped (4).
			if(playStatus == 3 ||
			   playStatus == 4)
			{
				dismissPlayPopup();
				closeFile();
				servicePosition = newChan;
				updateChannelTitle();
				showControlBar(500);
			}
			return true;
		}	
		return false;
	}
	
	/* || ---------------------------------- ||
	 *    end of Playback listener
	 * || ---------------------------------- || */
	
	@Override
	public void onEnd()
	{
		// Forwards end of stream as message 15.
		if (playbackHandler != null)
		{
			playbackHandler.sendEmptyMessage(15);
		}
	}
	
	/**
	 * Forwards this event as message 25 with no delay.
	 */
	@Override
	public void onStart2()
	{
		Log.d(TAG, "onTVCParentalBlock");
		playbackHandler.sendEmptyMessageDelayed(25, 0);
	}
	
	/**
	 * Only non-null states are forwarded, as message 28 with the text.
	 */
	@Override
	public void onSignalInfo(String sourceState){
		
		if(sourceState != null)
		{
			Message msg = new Message();
	        msg.what = 28;
	        msg.obj = sourceState;
	        playbackHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Forwards this event as message 26 with no delay.
	 */
	@Override
	public void onStopped()
	{
		Log.d(TAG, "onTVCParentalPass");
		playbackHandler.sendEmptyMessageDelayed(26, 0);
	}

	/**
	 * Forwards the name as message 16.
	 */
	@Override
	public void onProgramName(String name)
	{
		Message msg = playbackHandler.obtainMessage(16, name);
		playbackHandler.sendMessage(msg);
	}

	@Override
	public void refresh()
	{
		playbackHandler.sendEmptyMessage(24);
	}

	/**
	 * End of file is handled by message 5 after 100 ms.
	 */
	@Override
	public void onFileEnd() {
		playbackHandler.sendEmptyMessageDelayed(5, 100);
	}
	
	/**
	 * Timeouts are forwarded as message 29 only in live mode.
	 */
	@Override
	public void onDeviceOpTimeout() {
		
		if(playbackHandler != null && isLive)
		{
			playbackHandler.sendEmptyMessageDelayed(29, 100);
		}
	}
	
	@Override
	public void onServiceInfoUpdated()
	{
		if (playbackHandler != null)
		{
			playbackHandler.sendEmptyMessageDelayed(18, 0);
		}
	}

	/**
	 * Shares message 17 with onVideoSizeChanged, replacing any one already queued.
	 */
	@Override
	public void onVideoInfoReady() {
		if (playbackHandler.hasMessages(17))
        {
		    playbackHandler.removeMessages(17);
        }
	    
	    playbackHandler.sendEmptyMessageDelayed(17, 0);
	}
	
	/**
	 * Video and audio first frames share message 35, so whichever arrives last replaces the queued
	 * one.
	 */
	@Override
	public void onFirstVideoFrame()
	{
		if(playbackHandler.hasMessages(35))
		{
			playbackHandler.removeMessages(35);
		}
		
		playbackHandler.sendEmptyMessageDelayed(35, 0);
	}
	
	@Override
	public void onFirstAudioFrame()
	{
		if(playbackHandler.hasMessages(35))
		{
			playbackHandler.removeMessages(35);
		}

		playbackHandler.sendEmptyMessageDelayed(35, 0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.d(TAG, "=========================onConfigurationChanged!, orientation(PORTRAIT:1, LANDSCAPE:2): " + newConfig.orientation);
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver playbackStateReceiver = new PlaybackStateReceiver(this);
	
	/**
	 * Sets up the screen and session and queues the first start. The receiver is registered before
	 * the low-memory check, so onDestroy's unregister matches on both paths.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "=========================onCreate!, savedInstanceState:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.soldalio.enterbackground");
        intentFilter.addAction("com.soldalio.resumefrombackground");
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction("com.android.music.musicservicecommand");
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.registerReceiver(playbackStateReceiver, intentFilter);

		// On low memory the activity finishes before any view or session is bound, and
		// mExitForMemoryLow tells onDestroy to skip releaseResources.
		if (isMemoryLow())
		{
			Log.d(TAG, "=========================onCreate!, memory is lost, exit this activity");
			mExitForMemoryLow = true;
			finish();
		}
		else
		{
			// requestWindowFeature must come before setContentView.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//full screen
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			Intent intent = getIntent();
			isLive = intent.getBooleanExtra("isLive", false);
			if (isLive)
			{
				servicePosition = intent.getIntExtra("servicePosition", 0);
				Log.d(TAG, "Live play mCurrentServicePos = " + servicePosition);
			}
			else
			{
				filePath = intent.getStringExtra("file_path");
				Log.d(TAG, "File playback mFilepath = " + filePath);
			}
			
			setContentView(R.layout.playback);

			// The session is bound before the views, so it is set by the time surfaceCreated,
			// registered in bindViews, attaches the surface.
			bindSession();
			
			bindViews();
			// Message 4 (live) or 9 (file) is posted 100 ms later, so play starts from the handler
			// after onCreate returns.
			if (isLive)
			{
				playbackHandler.sendEmptyMessageDelayed(4, 100);
			}
			else
			{
				playbackHandler.sendEmptyMessageDelayed(9, 100);
			}
			
			if(DeviceConfig.getAudioStreamType() != AudioManager.STREAM_MUSIC)
			{
				setVolumeControlStream(DeviceConfig.getAudioStreamType());
			}
			
			// Starts at the visible frame size; surfaceChanged compares this with the view's real
			// size.
			surfaceLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			Rect r = new Rect();
        	this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			surfaceLayoutParams.width = r.width();
            surfaceLayoutParams.height = r.height();
		
            this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "=========================onDestroy!");

		if(DeviceConfig.useAudioFocus()){
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		}
		
		// releaseResources runs only when onCreate finished normally; exitActivity may already
		// have run it, and isClosed then skips it.
		if (!mExitForMemoryLow)
		{
			releaseResources();
		}

        unregisterReceiver( playbackStateReceiver );
		abandonAudioFocus();
		
		super.onDestroy();
	}

	/**
	 * Back hides a showing control bar first and exits on the next press; repeats of a held Back
	 * go to the default handling. Volume keys also unmute and then go to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() != 0)

			{
				break;
			}
	        dismissPlayPopup();
			if (playControl != null && playControl.isShowing())
			{
				playControl.hide();
			}
			else
			{
				exitActivity();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			onControlKeyPressed();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Except on low memory, it hides overlays, clears isResumed, suspends playback when audio
	 * focus is not used and the play popup is not showing, stops the background monitor, and marks
	 * the app as in background for hardware decoding.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "=========================onPause!");
		
		if(isMemoryLow())
		{
			return;
		}
		
		hideServiceInfo();
		
		setNoSignalVisible(false);
		isResumed = false;
		// While the play popup is showing, playback is not suspended here; with audio focus
		// enabled it is not suspended here either.
		if (playPopup == null || !playPopup.isShowing())
		{
			if(!DeviceConfig.useAudioFocus())
				suspendPlayback();
		}
		
		mTimerTask.stop();
		
		if(DeviceConfig.isHwDecoderSupported())
		{
			prefs.setInBackground(this, true);
		}
	}

	@Override
	protected void onRestart()
	{
		Log.d(TAG, "=========================onRestart!");
		super.onRestart();
	}
	
	/**
	 * Re-attaches the stream listener, restarts the background monitor and, if playback was
	 * suspended and the play popup is not showing, queues message 11 to resume it.
	 */
	@Override
	protected void onResume()
	{
		Log.d(TAG, "=========================onResume!");
		
		super.onResume();
		
		if(isMemoryLow())
		{
			return;
		}
		
		pauseOtherMusic();

		// A stale subtitle image from before the pause is cleared.
		subtitleImage.setImageBitmap(null);
		
		isResumed = true;
		if (container != null)
		{
			if (isLive)
			{
				ListenerRegistry registry = container.getSession(CiplContainer.mDefSessionStr);
				registry.setStreamListener(this);
			}
			else
			{
				container.getSession(CiplContainer.mSessionStr_Ex1).setStreamListener(this);
			}
		}
		mTimerTask.start(this);
		
		if (playPopup == null || !playPopup.isShowing())
		{
			if (playState.suspended)
			{
				playbackHandler.sendEmptyMessageDelayed(11, 100);
				Log.d(TAG, "sendEmptyMessageDelayed(PMSG_RESUME_PLAYING, 100)");
			}
		}
		
		if(DeviceConfig.isHwDecoderSupported())
		{
			prefs.setInBackground(this, false);
		}
	}

	@Override
	protected void onStart()
	{
		Log.d(TAG, "=========================onStart!");
		super.onStart();
	}

	
	@Override
	protected void onStop()
	{
		Log.d(TAG, "=========================onStop!");
		super.onStop();
	}

	/**
	 * Every touch goes to the gesture detector, whose result decides whether the event is
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		Log.d(TAG, "=========================onUserLeaveHint!");
	}
 	
	@Override
	public void onUpdateDialogOk()
	{
		super.onUpdateDialogOk();
		exitActivity();
		Log.i(TAG, "onTVUpdated"+this);
	}
     
	/**
	 * Marks the surface ready (state 2), which resumePlayback waits for. If the planned layout
	 * size is set and differs from the view's real size, message 31 is queued 100 ms later to
	 * apply it again.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		Log.d(TAG, "=========================surfaceChanged!" + holder.getSurface());
		Log.d(TAG, "=========================mSurfaceView: " + surfaceView);
		Log.d(TAG, "surfaceChanged called -- width="+width+", height="+height+"format="+format);
			
		int w = surfaceView.getWidth();
    	int h = surfaceView.getHeight();
		Log.i(TAG, "SurfaceView:(" + w + ", " + h + ")");

		if ((surfaceLayoutParams.width != 0)
				&& ((surfaceLayoutParams.width != w) || (surfaceLayoutParams.height != h)))
		{
			Log.d(TAG, "try to refresh surface view layout to w: " + surfaceLayoutParams.width + ", h: " + surfaceLayoutParams.height);
			playbackHandler.sendEmptyMessageDelayed(31, 100);
			Log.d(TAG, "sendEmptyMessageDelayed(PMSG_REFRESH_SURFACEVIEW_LAYOUT, 100)");
		}
			
		surfaceState = 2;
	}

	/**
	 * Attaches the new surface: video is turned off, the surface set and the target rectangle set
	 * to the view size, for example "0 0 1920 1080", then video turned on again. The state becomes
	 * 1, which resumePlayback still treats as not ready.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "=========================surfaceCreated!:" + holder.getSurface());
		 
		int width = surfaceView.getWidth();
		int height = surfaceView.getHeight();
		
		surfaceHolder = holder;
		
		Log.d(TAG, "VIDEO REGION: " + width + " X " + height);
		
		if (session != null)
  	    {
        	if (session.setValue("video", 0).succeeded())
        	{
                Log.d(TAG, "set video off successfully");
        	}
			
            CiplError ce = session.setSurface(holder.getSurface());
            if (ce.failed())
            {
                Log.e(TAG, "Cannot SetWindow: " + ce.errname());
            }
            else
            {
                Log.d(TAG, "SetWindow OK");
            }

            Log.d(TAG, "SURFACE ISVALID : " + holder.getSurface().isValid());
            Log.d(TAG, "------------start to set destrect---------------");
            session.setString("destrect", "0 0 " + (width) + " " + (height));
            Log.d(TAG, "------------start to set video on---------------");
            if (session.setValue("video", 1).succeeded())
            {
            	Log.d(TAG, "set video on successfully");
            }
  	    }
        surfaceState = 1;
	}

	/**
	 * Video output is turned off before the surface goes away, and state 0 makes resumePlayback
	 * keep retrying.
	 */
	@SuppressLint("NewApi")
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d(TAG, "=========================surfaceDestroyed!" + holder.getSurface());
		
        if (session != null)
		{
			if (session.setValue("video", 0).succeeded())
			{
				Log.d(TAG, "=========================set video off successfully");
			}
        }
        
        surfaceState = 0;
           
        if (holder != null && holder.getSurface() != null)
        {
            // Surface.release is only called on API level 14 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                holder.getSurface().release();
            }
        }
	}
    
}
