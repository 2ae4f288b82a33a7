/*
 * Builds a full-screen popup overlay of playback controls from the playback_ctrl layout and keeps
 * it in step with the audio stream, a Cipl session and stored preferences. The constructor runs
 * initViews before initSession, because refreshVolume needs the sound button and AudioManager, and
 * does battery setup last, because it reads the container. Single mode shows a signal icon, a
 * record button and a channel list; the other mode shows a seekable progress bar. The helper
 * listener classes and ControlHandler keep a back-reference and share the package-visible fields,
 * and the handler runs the 5-second auto-hide, the 200 ms progress poll and the delayed navigation
 * hiding.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;

import java.util.Locale;

public class ControlBar {
	static final String TAG = "PlaybackControl";

	/**
	 * Indexed by setSignalLevel with levels 0 to 4; any level outside that range falls back to
	 * entry 2.
	 */
	private static int[] signalIcons = { //
	R.drawable.ic_sig0, R.drawable.ic_sig1, R.drawable.ic_sig2, R.drawable.ic_sig3, R.drawable.ic_sig4 };

    /**
     * Six icons indexed by percent / 20, so 0–19 picks the first, 80–99 the fifth, and exactly 100
     * the sixth.
     */
    private static int[] batteryIcons = { //
            R.drawable.battery0, R.drawable.battery1, R.drawable.battery2, R.drawable.battery3, R.drawable.battery4, R.drawable.battery5 };

	/**
	 * Message codes for ControlHandler; HIDE_POPUP and HIDE_CONTROL_BAR are handled the same way,
	 * by calling hide().
	 */
	static final int HIDE_POPUP = 1;
	static final int UPDATE_PROGRESS = 2;
	static final int HIDE_CONTROL_BAR = 3;
	static final int SET_FULLSCREEN = 4;

	// Mute <--> UnMute
	private static int unmuteValue = 0;
	/**
	 * These values are written to the session's mute key and to preferences, and isMuted compares
	 * the stored value against muteValue.
	 */
	private static int muteValue = 1;

	/**
	 * Range of the playback seek bar; updateProgress scales with a literal 1000, so the two must
	 * agree.
	 */
	public static int progressMax = 1000;

	private CiplContainer container; // reference to current container
	Cipl cipl;

	private RelativeLayout rootView;
	private TextView channelTitleText = null;
	private TextView channelInfoText = null;
	private ImageView singleChannelImage = null;

    private TextView batteryText = null;
    private ImageView batteryImage = null;
    private TextView tunerBatteryText = null;
    private ImageView tunerBatteryImage = null;

	private RelativeLayout pbBottomContainer = null;
	private LinearLayout ctrlBarContainer = null;

	private TextView progressTimeText = null;
	private TextView durationText = null;
	private SeekBar progressSeekBar = null;
	private Button soundButton = null;
	SeekBar volumeSeekBar = null;
	private Button recPlayPauseButton = null;
	private Button chanInfoButton = null;

	private RelativeLayout topContainer = null;
	private RelativeLayout listCtrlContainer = null;
	private ImageButton listCtrlBar = null;
	private RelativeLayout listCtrlContainerEx = null;
	private boolean listMode = false;
	private Button popMenuButton = null;
	RelativeLayout ctrlSetupContainer = null;

	@SuppressWarnings("unused")
	private TextView reservedLabel = null;
	@SuppressWarnings("unused")
	private TextView reservedInfoLabel = null;

	private RelativeLayout recLayout = null;
	private RelativeLayout chanInfoLayout = null;
	private RelativeLayout volumeLayout = null;
	private RelativeLayout dispLayout = null; 
	private RelativeLayout subtitleContainer = null;
	private LinearLayout layoutCtrlBar = null;

	private boolean singleMode = false;

	GestureDetector gestureDetector = null;
	private GestureDetector.OnGestureListener gestureListener = new ControlBarGestureListener(this);
	Handler handler = new ControlHandler(this);

	/**
	 * While true, updateProgress leaves the bar alone and ControlHandler stops re-posting its
	 * poll.
	 */
	boolean progressPaused = false;
	int seekProgress = 0;
	int seekDuration = 0;

	PopupWindow popup;

	/**
	 * Stays null if the container has no registry entry for the chosen session name, and then mute
	 * and progress calls do nothing.
	 */
	CiplSession session;

	SeekBar.OnSeekBarChangeListener progressChangeListener = new PlaybackSeekListener(this);

	private View.OnClickListener soundClickListener = new PlayPauseClickListener(this);

	// control volume by volume bar
	private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBarProgressListener(this);

	private boolean listVisible = false;

	View.OnClickListener listClickListener = new ActionClickListener(this);

	View.OnClickListener popMenuClickListener = new VisibilityToggleListener(this);

	/**
	 * Taps on the signal icon counted by SignalClickListener; reset after five taps, when the
	 * status is hidden, and on each hide().
	 */
	int signalClickCount = 0;

	View.OnClickListener signalClickListener = new SignalClickListener(this);

	Context context;

	private AudioManager audioManager;
	private int maxVolume = 0;
	int curVolume = 0;

	public ControlBar(Context ctx, boolean isSingle) {
		context = ctx;
		singleMode = isSingle;

		// The channel list controls exist only in single mode, so listCtrlBar and
		// listCtrlContainerEx are looked up and used only when this is true.
		listMode = isSingle;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(R.layout.playback_ctrl, null);

		initViews();

		// apply default PopupWindow
		popup = new PopupWindow(rootView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		popup.setAnimationStyle(R.style.AnimationPreview);

		// onTouch event
		gestureDetector = new GestureDetector(gestureListener);
		// Touches on the overlay go to the gesture detector, so a single tap hides the bar and a
		// fling can switch channel.
		rootView.setOnTouchListener(new ControlBarTouchListener(this));

		initSession();

        PrefsManager prefMgr = PrefsManager.getInstance(context);
        if (prefMgr != null) {
            // The tuner battery mode from preferences applies only in single mode on devices with
            // a tuner battery; in every other case mode 1 keeps the player battery shown.
            int batteryType = isSingle ? (DeviceConfig.hasTunerBattery() ? prefMgr.getBatteryMode(context) : 1) : 1;
            setBatteryVisibility(batteryType);
        }

        // container is set in initSession, so this must come after it; the tuner widgets get the
        // current status as battery 2.
        if (container != null) {
            BatteryStatus status = container.getTunerBatteryStatus();
            Log.d(TAG, "Init tuner battery status, capacity: " + status.getPercent() + ", charging: " + status.isEnabled());
            onBatteryChanged(status, 2);
        }
    }

	/**
	 * Arabic and Persian put the sign first, so "45" becomes "%45", while other languages give
	 * "45%".
	 */
	private String formatPercent(String strPercent) {
		Locale locale = context.getResources().getConfiguration().locale;
		if(locale.getLanguage().compareTo("ar")==0 || locale.getLanguage().compareTo("fa")==0) {
			return "%"+strPercent;
		}
		return strPercent+"%";
	}
	/**
	 * Reads the input as milliseconds and truncates it to whole seconds. 3,725,000 gives 3725 s,
	 * which is 1 h 2 min 5 s, so "1:02:05"; 125,000 gives "02:05". Negative input yields "--:--"
	 * and more than 10 whole hours yields "--:--:--". Arabic and Persian put a comma before the
	 * seconds.
	 */
	private String formatTime(int millSec) {
		if(millSec<0)
			return new String("--:--");

		int iSec = millSec/1000;
		int iSecond = iSec%60;	
		int iMin = (iSec/60)%60;
		int iHour = iSec/3600;
		String sText = null;
		final Locale locale = context.getResources().getConfiguration().locale;
		if(iHour>0) {
			if(iHour>10) {
				sText= new String("--:--:--");
			} else {
				if(locale.getLanguage().compareTo("ar")==0 || locale.getLanguage().compareTo("fa")==0) {
					sText = String.format("%d:%02d,%02d", iHour, iMin, iSecond);
				} else {
					sText = String.format("%d:%02d:%02d", iHour, iMin, iSecond);
				}
			}
		} else {
			if(locale.getLanguage().compareTo("ar")==0 || locale.getLanguage().compareTo("fa")==0) {
				sText = String.format("%02d,%02d", iMin, iSecond);
			} else {
				sText = String.format("%02d:%02d", iMin, iSecond);
			}
		}

		return sText;
	}
	/**
	 * Connects to the default CiplContainer and takes the default session in single mode, or the
	 * Ex1 session otherwise; refreshVolume then runs again.
	 */
	private void initSession() {
		// get cipl and session according to object type
		container = CiplContainer.getCiplContainerInstance(null, CiplContainer.mDefSessionStr);
		cipl = container.getCiplMgr();

		ListenerRegistry item;
		if (singleMode) {
			item = container.getSession(CiplContainer.mDefSessionStr);
		} else {
			item = container.getSession(CiplContainer.mSessionStr_Ex1);
		}
		if (item != null) {
			session = item.session;
		}

		refreshVolume();
	}

	/**
	 * Looks up the widgets in rootView and sets them up for the mode. It runs in the constructor
	 * before the popup and session exist, and later methods such as show() use these fields
	 * without null checks.
	 */
	private void initViews() {
		channelTitleText = (TextView) findView(R.id.text_tc_chan_title);
		channelInfoText = (TextView) findView(R.id.text_tc_chan_info);
		soundButton = (Button) findView(R.id.btn_tc_sound);
		soundButton.setOnClickListener(soundClickListener);

		volumeSeekBar = (SeekBar) findView(R.id.pb_sb_sound_progress);

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// The volume bar's range equals the stream's maximum, so its progress is the raw stream
		// volume that setVolume and refreshVolume exchange.
		maxVolume = audioManager.getStreamMaxVolume(DeviceConfig.getAudioStreamType());
		volumeSeekBar.setMax(maxVolume);

		refreshVolume();

		Log.i(TAG, "maxVolume: " + maxVolume + ", curVolume: " + curVolume);

		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);

		recPlayPauseButton = (Button) findView(R.id.btn_tc_rec_play_pause);
		chanInfoButton = (Button) findView(R.id.btn_tc_chan_info);
		popMenuButton = (Button) findView(R.id.btn_tc_pop_menu);
		popMenuButton.setOnClickListener(popMenuClickListener);

		ctrlSetupContainer = (RelativeLayout) findView(R.id.ctrl_setup_container);

		topContainer = (RelativeLayout) findView(R.id.top_container);
		ctrlBarContainer = (LinearLayout) findView(R.id.ctrlbar_container);
		pbBottomContainer = (RelativeLayout) findView(R.id.pb_bottom_container);
		listCtrlContainer = (RelativeLayout) findView(R.id.list_ctrl_container);

		recLayout = (RelativeLayout) findView(R.id.rec_layout);
		chanInfoLayout = (RelativeLayout) findView(R.id.chan_info_layout);
		dispLayout = (RelativeLayout) findView(R.id.disp_layout);
		subtitleContainer = (RelativeLayout) findView(R.id.subtitle_container);

		volumeLayout = (RelativeLayout) findView(R.id.volume_layout);
		layoutCtrlBar = (LinearLayout) findView(R.id.layout_ctrl_bar);

        batteryText = (TextView) findView(R.id.text_battery);
        batteryImage = (ImageView) findView(R.id.img_battery);
        tunerBatteryText = (TextView) findView(R.id.text_battery_tuner);
        tunerBatteryImage = (ImageView) findView(R.id.img_battery_tuner);

		chanInfoLayout.setVisibility(View.GONE);

		// Single mode hides the progress area and re-anchors the control bar, centred, above
		// bottom_margin.
		if (singleMode) {
			singleChannelImage = (ImageView) findView(R.id.img_tc_single);
			singleChannelImage.setVisibility(View.VISIBLE);
			singleChannelImage.setOnClickListener(signalClickListener);

			// remove progress
			pbBottomContainer.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which turns the rule on.
			layouts.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			layouts.addRule(RelativeLayout.ABOVE, R.id.bottom_margin);
			rootView.updateViewLayout(ctrlBarContainer, layouts);

			// change the background image
			if (DeviceConfig.isRecordDisabled()) {
				// With recording off, the rec slot gets zero weight so it takes no share of the
				// bar, and the background without a record button is used.
				layoutCtrlBar.setBackgroundResource(R.drawable.bg_ctrl_bar_no_rec);
				layoutCtrlBar.setWeightSum(654.0f);
				LinearLayout.LayoutParams currparm = (LinearLayout.LayoutParams) recLayout.getLayoutParams();
				currparm.weight = 0;
				recLayout.setLayoutParams(currparm);
			} else {
				recPlayPauseButton.setBackgroundResource(R.drawable.btn_record);
			}

			// Channel info appears only when it is enabled in DeviceConfig and the tuner type is 0
			// or 1; otherwise it stays GONE.
			if (DeviceConfig.isChannelInfoEnabled() && (0 == CiplContainer.getTunerType()|| 1==CiplContainer.getTunerType()))
			{
				chanInfoLayout.setVisibility(View.VISIBLE);
			}
		} else {
			progressTimeText = (TextView) findView(R.id.text_pb_time_prog);
			durationText = (TextView) findView(R.id.text_pb_time_duration);
			progressSeekBar = (SeekBar) findView(R.id.pb_sb_progress);
			progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);
			// Progress is reported in 0..progressMax, matching the scaling in updateProgress.
			progressSeekBar.setMax(progressMax);

			recPlayPauseButton.setBackgroundResource(R.drawable.btn_play);
            PrefsManager prefMgr = PrefsManager.getInstance(context);
            if (prefMgr != null) {
                String strSocId = PrefsManager.getSocId(context);
                // A disabled bar still shows progress but cannot be dragged.
                if (strSocId.contains("bcm"))  // BCM seek not support.
                    progressSeekBar.setEnabled(false);
            }
		}

		if (listMode) {
			listCtrlContainer.setVisibility(View.VISIBLE);

			listCtrlBar = (ImageButton) findView(R.id.list_ctrl_bar);
			listCtrlBar.setVisibility(View.VISIBLE);
			listCtrlBar.setOnClickListener(listClickListener);

			listCtrlContainerEx = (RelativeLayout) findView(R.id.list_ctrl_container_ex);
			listCtrlContainerEx.setVisibility(View.GONE);
			// Touches on the expanded list hold off auto-hide while a finger is down.
			listCtrlContainerEx.setOnTouchListener(new ListTouchListener(this));
		} else {
			listCtrlContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Removes any pending message first, so repeated calls leave one navigation hide pending, 1 s
	 * after the last call.
	 */
	private void scheduleFullscreen() {
		if (DeviceConfig.isHideNavigationEnabled()) {
			cancelFullscreen();
			handler.sendEmptyMessageDelayed(SET_FULLSCREEN, 1000);
		}
	}

	/**
	 * show() calls this so the navigation bar is not hidden while the controls are up.
	 */
	private void cancelFullscreen() {
		if (DeviceConfig.isHideNavigationEnabled()) {
			if (handler.hasMessages(SET_FULLSCREEN))
				handler.removeMessages(SET_FULLSCREEN);
		}
	}

	final boolean isControlEnabled() {
		return DeviceConfig.isSignalClickEnabled();
	}

	final void showSignalStatus() {
		// context must be a PlaybackActivity or null; any other type makes the cast throw
		// ClassCastException.
		PlaybackActivity activity =(PlaybackActivity)context;
		if (activity != null) {
			activity.showSignalStatus();
		}
	}

	final void hideSignalStatus() {
		PlaybackActivity activity =(PlaybackActivity)context;
		if (activity != null) {
			activity.hideSignalStatus();
		}
	}

	final boolean isSignalStatusShown() {
		PlaybackActivity activity = (PlaybackActivity)context;
		// With no activity this returns true, so signal clicks never count up to five.
		return (activity == null)?true:activity.isSignalStatusShown();
	}

	// -------------public-------------------------

	public View findView(int id) {
		// Returns null for a non-positive id without searching, and callers check for null.
		if(rootView == null || id <= 0)
			return null;
		return rootView.findViewById(id);
	}

	public void setButtonBackground(int id, int resId) {
		View view = findView(id);
		if (view != null)
			view.setBackgroundResource(resId);
	}

	/**
	 * A null listener detaches the handler and also removes the view from the layout, so a view is
	 * visible only while it has an action.
	 */
	public void setViewClickListener(int id, View.OnClickListener listener) {
		View view = findView(id);
		if (view != null) {
			if (listener == null) {
				view.setOnClickListener(null);
				view.setVisibility(View.GONE);
			} else {
				view.setOnClickListener(listener);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Battery 2 updates the tuner widgets and any other value updates the player widgets. At 45
     * percent the text is "45%" and the icon index is 45 / 20 = 2. The percent is expected to be
     * in 0..100.
     */
    public void onBatteryChanged(BatteryStatus status, int nWhichBattery) {
        Log.d(TAG, "battery changed, capacity: " + status.getPercent() + ", charging: " + status.isEnabled() + ", nWhichBattery: " + nWhichBattery);

        String strText = formatPercent(String.valueOf(status.getPercent()));

        //ui
        if (2 == nWhichBattery) {
            if(tunerBatteryText != null)
                tunerBatteryText.setText(strText);
            if(tunerBatteryImage != null)
                tunerBatteryImage.setBackgroundResource(batteryIcons[status.getPercent() / 20]);
        }
        else {
            if(batteryText != null)
                batteryText.setText(strText);
            if(batteryImage != null)
                batteryImage.setBackgroundResource(batteryIcons[status.getPercent() / 20]);
        }
    }

	/**
	 * A null argument leaves the current text on that line.
	 */
	public void setChannelText(String channel, String title) {
		if (channel != null)
			channelTitleText.setText(channel);
		if (title != null) {
			channelInfoText.setText(title);
		}
	}

	/**
	 * progressTimeText exists only outside single mode, so in single mode this does nothing.
	 */
	public void setProgressEnabled(boolean enabled) {
		if (progressTimeText != null) {
			progressTimeText.setEnabled(enabled);
		}
	}

	/**
	 * Sends 1 or 0 to the session's mute key. Only when savedata is set do isMuted, and so the
	 * icon that refreshVolume picks, change.
	 */
	public void setMute(boolean ismute, boolean savedata) {
		int value = ismute ? muteValue : unmuteValue;

		if (session != null) {
			session.setValue("mute", value);
		}
		if (savedata)
			PrefsManager.setMuteState(context, value);
	}

	/**
	 * Returns false outside list mode. Otherwise it shows the popup, restarts the 5-second
	 * auto-hide, scrolls the list to the stored current channel, slides the expanded list in and
	 * the handle out, and hides the top and control bars so only the list is left.
	 */
	public boolean showChannelList() {
		if (!listMode) {
			return false;
		}

		listCtrlContainer.setVisibility(View.VISIBLE);

		if (!popup.isShowing()) {
			popup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
			popup.update();
		}
		scheduleAutoHide();
		listVisible = true;

		if (listCtrlContainerEx != null) {
			PrefsManager pref = PrefsManager.getInstance(context);
			ListView listView = (ListView)findView(R.id.list_ctrl_channels);

			if (pref != null && listView != null) {
				int idx = pref.getCurrentChannelId();
				listView.setSelection(pref.getChannelPosition(idx));
			}

			listCtrlContainerEx.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in_wait));
			listCtrlContainerEx.setVisibility(View.VISIBLE);
		}

		listCtrlBar.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_out_wait));
		listCtrlBar.setVisibility(View.GONE);

		topContainer.setVisibility(View.GONE);
		ctrlBarContainer.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Only single mode has the signal icon; levels outside 0..4, such as -1 or 7, show the level-2
	 * icon.
	 */
	public void setSignalLevel(int level) {
		if (singleChannelImage != null) {
			if (level >= 0 && level <= 4) {
				singleChannelImage.setBackgroundResource(signalIcons[level]);
			}
			else {
				singleChannelImage.setBackgroundResource(signalIcons[2]);
			}
		}
	}

	/**
	 * Both values go through formatTime, which reads them as milliseconds. The remaining time gets
	 * a minus sign, so -1 for both gives "--:--" and "---:--".
	 */
	public void setProgressTimes(int totalSecond, int remainSecond) {
		if (progressTimeText != null) {
			try {
				String strText = formatTime(totalSecond);
				progressTimeText.setText(strText);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (durationText != null) {
			try {
				String strText = "-" + formatTime(remainSecond);
				durationText.setText(strText);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPopMenuEnabled(boolean enabled) {
		if (popMenuButton != null) {
			popMenuButton.setEnabled(enabled);
		}
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	/**
	 * Sets the stream volume. If the read-back differs while a wired headset or A2DP is on, it
	 * sets it again with the system volume UI shown, then once more with no flags. Returns the
	 * volume actually in effect, which can differ from progress.
	 */
	public int setVolume(int progress) {
		audioManager.setStreamVolume(DeviceConfig.getAudioStreamType(), progress, 0);

		if (getVolume()!= progress){
			if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {  //if earphone is on, adjust again.
				audioManager.setStreamVolume(DeviceConfig.getAudioStreamType(), progress, AudioManager.FLAG_SHOW_UI);
			}
			audioManager.setStreamVolume(DeviceConfig.getAudioStreamType(), progress, 0);
		}

		return getVolume();
	}

	/**
	 * Cancels pending navigation hiding, restarts auto-hide, makes both bars visible and starts
	 * the 200 ms progress poll in ControlHandler; in list mode the list collapses back to its
	 * handle.
	 */
	public void show() {
		cancelFullscreen();

		scheduleAutoHide();

		topContainer.setVisibility(View.VISIBLE);
		ctrlBarContainer.setVisibility(View.VISIBLE);
		if (!popup.isShowing()) {
			popup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 1);
			popup.update();
		}	

		handler.sendEmptyMessage(UPDATE_PROGRESS);

		if (listMode) {
			listCtrlContainer.setVisibility(View.VISIBLE);
			listCtrlBar.setVisibility(View.VISIBLE);
			listCtrlContainerEx.setVisibility(View.GONE);
		} else {
			listCtrlContainer.setVisibility(View.GONE);
		}

		hideGuide();
	}

	public void setRecEnabled(boolean bRec) {
		if (recPlayPauseButton != null) {
			recPlayPauseButton.setEnabled(bRec);
		}
	}

	/**
	 * Does nothing once the popup is dismissed. Pending progress polls and the auto-hide are
	 * removed before dismissing; if dismiss throws, the click-count reset and the navigation
	 * hiding are skipped.
	 */
	public void hide() {
		if (popup.isShowing()) {
			try {
				if (handler.hasMessages(UPDATE_PROGRESS))
					handler.removeMessages(UPDATE_PROGRESS); // stop syncing progress bar
				if (handler.hasMessages(HIDE_CONTROL_BAR))
					handler.removeMessages(HIDE_CONTROL_BAR);
				popup.dismiss();

				signalClickCount = 0;

				scheduleFullscreen();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /*
     * nWhichBattery:
     * 1 = player
     * 2 = tuner
     * */
    public void setBatteryVisibility(int nWhichBattery) {
        // The tuner pair shows only for value 2 in single mode, and every other case shows the
        // player pair, so exactly one pair is visible.
        batteryText.setVisibility((2 == nWhichBattery && singleMode) ? View.GONE : View.VISIBLE);
        batteryImage.setVisibility((2 == nWhichBattery && singleMode) ? View.GONE : View.VISIBLE);
        tunerBatteryText.setVisibility((2 == nWhichBattery && singleMode) ? View.VISIBLE : View.GONE);
        tunerBatteryImage.setVisibility((2 == nWhichBattery && singleMode) ? View.VISIBLE : View.GONE);
    }


	/**
	 * Reads position and duration from the session on each poll. With position 30000 and duration
	 * 120000 the bar gets 1000 * 30000 / 120000 = 250. The long product avoids int overflow once
	 * position passes about 2.1 million, and a zero duration or missing value leaves the bar
	 * unchanged.
	 */
	public void updateProgress() {
        if (session != null && !progressPaused) {
			Integer iPos = session.getValue("position");
			Integer iDuration = session.getValue("duration");

			if (iPos != null && iPos >= 0 && iDuration != null && iDuration > 0 && progressSeekBar != null) {
				// scale position to the seek bar range
				progressSeekBar.setProgress((int) ((1000L * iPos) / iDuration));
				setProgressTimes(iPos, iDuration - iPos);
			}
		}
	}

	/**
	 * Clears the bar and shows the placeholder times from formatTime's negative case.
	 */
	public void resetProgress() {
		if (progressSeekBar != null) {
			progressSeekBar.setProgress(0);
		}

		setProgressTimes(-1, -1);
	}

	/**
	 * Stores the real stream volume in curVolume even when muted. The mute state comes from
	 * preferences, and while muted the bar shows 0 but curVolume keeps the level.
	 */
	public void refreshVolume() {
		curVolume = getVolume();

		if (!isMuted()) {
			soundButton.setBackgroundResource(R.drawable.btn_nomute);
			if (volumeSeekBar != null) {
				volumeSeekBar.setProgress(curVolume);
			}
			Log.i(TAG, "set UnMute");
		} else {
			soundButton.setBackgroundResource(R.drawable.btn_mute);
			if (volumeSeekBar != null) {
				volumeSeekBar.setProgress(0);
			}
			Log.i(TAG, "set Mute");
		}
	}

	public boolean isMuted() {
		return (PrefsManager.getMuteState(context) == muteValue);
	}

	public int getVolume() {
		return audioManager.getStreamVolume(DeviceConfig.getAudioStreamType());
	}

	public void hideGuide() {
		if(ctrlSetupContainer != null)
			ctrlSetupContainer.setVisibility(View.GONE);
	}

	/**
	 * Used while a finger is on the channel list, so the bar stays up.
	 */
	public void cancelAutoHide() {
		if (handler.hasMessages(HIDE_CONTROL_BAR)) {
			handler.removeMessages(HIDE_CONTROL_BAR);
		}
	}

	/**
	 * Removing any pending message first makes each call restart a full 5000 ms countdown instead
	 * of stacking hides.
	 */
	public void scheduleAutoHide() {
		if (handler.hasMessages(HIDE_CONTROL_BAR)) {
			handler.removeMessages(HIDE_CONTROL_BAR);
		}
		handler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, 5000);
		Log.i(TAG, "mHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, 5000);");
	}
}
