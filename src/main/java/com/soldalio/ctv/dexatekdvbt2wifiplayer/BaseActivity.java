/*
 * Base activity for the player screens: it holds the shared prefs, container, Cipl manager and
 * session, and answers the session's callbacks, most of which only log. onCreate fetches these
 * objects and registers the activity with SysApplication, and onDestroy unregisters it. onStop and
 * onResume use a static flag to broadcast when the whole app goes to the background and when it
 * comes back; storing the scan is part of going to the background. TV-lock and resorting callbacks
 * post messages to a ServiceUpdateHandler, which shows the progress dialog and then the result
 * dialog through showServiceUpdateResult. A portrait orientation covers the screen with a mask
 * popup.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplSession;

import java.util.List;

public class BaseActivity extends Activity implements SessionCallback {
	/**
	 * Package-visible so ServiceUpdateHandler logs under the same tag.
	 */
	static String logTag = "CiBaseActivity";
	/**
	 * Static, so it is shared by every BaseActivity instance: whichever activity stops while the
	 * app is not visible sets it, and the next one to resume clears it and sends the broadcast.
	 */
	private static boolean mResumeFromBackground = false;
	/**
	 * Static and rewritten on every isMemoryLow call, so it only reflects the latest check.
	 */
	private static boolean mMemoryLost = false;

	/**
	 * Created lazily by ServiceUpdateHandler on the first update-begin message and reused after
	 * that.
	 */
	ProgressDialog progressDialog = null;
	private AlertDialog serviceDialog = null;
	private TextView serviceDialogText = null;
	/**
	 * Set false when an update begins and true when it ends; the timeout message reads it to
	 * decide whether to report failure.
	 */
	boolean serviceUpdated = false;

	public PrefsManager prefs = null;
	public Cipl cipl = null;
	public CiplSession session = null;
	public CiplContainer container = null;
	private PopupWindow maskPopup = null;

	/**
	 * The session callbacks post to this handler instead of touching dialogs directly, so the
	 * dialog work runs on the Looper of the thread that built the activity.
	 */
	final Handler handler = new ServiceUpdateHandler(this);
	/**
	 * Registered as the host listener in onCreate, and only when the conditions checked there
	 * hold.
	 */
	MessageListener trackCallback = new TrackSelectionListener(this);

	@Override
	public void onVideoSizeChanged(int arg0, int arg1) {

	}

	@Override
	public void onBatteryStatusChanged(BatteryStatus batteryStatus) {
		Log.i(logTag,
				"onBatteryStatusChanged(" + this + ") capacity: "
						+ batteryStatus.getPercent() + ", bCharging: "
						+ batteryStatus.isEnabled());
	}

	@Override
	public void onSignalStrength(String arg0) {

	}

	/**
	 * Analytics are sent only when init succeeded; because && short-circuits, the container is not
	 * asked about the source after a failed init.
	 */
	@Override
	public void onInitEnd(boolean b, String source) {
		Log.i(logTag, "CiBaseActivity::onInitEnd --- " + b);
		if (b == true && container.isLivingTuner(source)) {
			/* living Tuner */
			sendTrackToAnalytics();
		}
	}

	@Override
	public void onSignalInfo(String arg0) {
	}

	@Override
	public void onFirstAudioFrame() {
		Log.i(logTag, "onFirstAudioFrame" + this);
	}

	@Override
	public void onFirstVideoFrame() {
		Log.i(logTag, "onFirstVideoFrame" + this);
	}

	/**
	 * Broadcasts the pause command action with a "command" extra of "pause"; any player that
	 * listens for that action may pause.
	 */
	protected void pauseOtherMusic() {
		/*
		 * ask other music players to pause.
		 */
		Intent musicService = new Intent("com.android.music.musicservicecommand.pause");
		musicService.putExtra("command", "pause");
		sendBroadcast(musicService);
		Log.i(logTag, "send broadcast to pause other music");
	}

	/**
	 * Delegates to SysApplication, so the activity must belong to that application class or the
	 * cast throws.
	 */
	protected void sendTrackToAnalytics() {
		Log.i(logTag, "sendTrackToGA");
		SysApplication app = (SysApplication) getApplication();
		app.sendAnalytics();
	}

	/**
	 * Returns true when the application no longer holds the main activity.
	 */
	public boolean isMemoryLow() {
		// The result is computed fresh from SysApplication on each call, not read from the static
		// field.
		mMemoryLost = !((SysApplication) getApplication())
				.containsMainActivity();
		Log.i(logTag, "mMemoryLost is " + mMemoryLost);
		return mMemoryLost;
	}

	@Override
	public void onDeinitEnd() {
		Log.i(logTag, "onDinitEnd");
	}

	@Override
	public void onFileEnd() {
	}

	@Override
	public void onStreamTime() {
	}

	@Override
	public void onDeviceOpTimeout() {
	}

	@Override
	public void onTVLockUpdating() {
		Log.i(logTag, "onTVLockUpdating " + this);
		// A delay of 0 still queues the message, so the progress dialog is shown in a later
		// handler pass rather than inside this callback.
		handler.sendEmptyMessageDelayed(ServiceUpdateHandler.PMSG_TVLIVING_UPDATE_BEGIN,
				0);
	}

	@Override
	public void onTVLockUpdated() {
		Log.i(logTag, "onTVLockUpdated" + this);
		handler.sendEmptyMessageDelayed(ServiceUpdateHandler.PMSG_TVLIVING_UPDATE_END, 0);
	}

	@Override
	public void onServiceInfoUpdated() {
		Log.i(logTag, "onServiceInfoUpdated" + this);
	}

	@Override
	public void onServiceUpdate() {
		Log.i(logTag, "onServiceUpdate" + this);
	}

	@Override
	public void onServiceResorting() {
		Log.i(logTag, "onServiceResorting" + this);
		// Resorting ends an update the same way onTVLockUpdated does, so an update begun by
		// onTVLockUpdating can finish through either callback.
		handler.sendEmptyMessageDelayed(ServiceUpdateHandler.PMSG_TVLIVING_UPDATE_END, 0);
	}

	@Override
	public void onVideoInfoReady() {
		Log.i(logTag, "onVideoInfoReady" + this);
	}

	/**
	 * Builds the dialog once, with a centered 16sp TextView as its only content and an OK button
	 * wired to onUpdateDialogOk, and then only swaps the text.
	 */
	private void showServiceUpdateResult(boolean result) {

		// The dialog is built once and reused. Its text is set from the result on every call.
		if (serviceDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			TextView text = new TextView(BaseActivity.this);
			serviceDialogText = text;

			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text.setGravity(Gravity.CENTER);
			builder.setView(text);
			builder.setPositiveButton(
					getResources().getString(R.string.str_ok),
					new BaseDialogClickListener(this));
			serviceDialog = builder.create();
		}

		if (result) {
			serviceDialogText.setText(getResources().getString(
					R.string.str_services_updated));
		} else {
			serviceDialogText.setText(getResources().getString(
					R.string.str_services_update_failed));
		}

		// show() comes before getButton because the dialog's buttons are only available once it
		// has been shown; the null check covers the case where none is returned.
		serviceDialog.show();

		Button positiveButton = serviceDialog
				.getButton(DialogInterface.BUTTON_POSITIVE);

		if (positiveButton != null) {
			positiveButton.setTextColor(Color.rgb(0x33, 0xb5, 0xe5));
		}
	}

	/**
	 * Static bridge that lets ServiceUpdateHandler reach the private dialog method.
	 */
	static void showUpdateResult(BaseActivity activity, boolean result) {
		activity.showServiceUpdateResult(result);
	}

	/**
	 * Called after OK pressed for the service list update.
	 */
	public void onUpdateDialogOk() {

	}

	/**
	 * Portrait shows the full-screen mask and any other orientation hides it; the popup is changed
	 * before super is called.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(logTag,
				getLocalClassName()
						+ "=========================onConfigurationChanged!, orientation(PORTRAIT:1, LANDSCAPE:2): "
						+ newConfig.orientation);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			showMaskPopup();
		else
			hideMaskPopup();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The container is looked up under the default session name, and cipl and session come from
	 * it. The host listener is set only when the device name equals PrefsManager.DEVICE_NAME, the
	 * registry exists, and the channel list for 104 is empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(logTag, "==> onCreate(),   " + getLocalClassName()
				+ ", savedInstanceState: " + savedInstanceState);

		prefs = PrefsManager.getInstance(this);

		container = CiplContainer.getCiplContainerInstance(this,
				CiplContainer.mDefSessionStr);
		cipl = container.getCiplMgr();
		session = container.getCiplSession();

		SysApplication app = (SysApplication) getApplication();
		app.addActivity(this);

		if (container != null && prefs != null) {
			ListenerRegistry registry = container
					.getSession(CiplContainer.mDefSessionStr);
			if (DeviceConfig.getDeviceName().equals(PrefsManager.DEVICE_NAME)
					&& registry != null
					&& prefs.getChannelList(104).isEmpty()) {
				registry.setHostListener(trackCallback);
			}
		}
	}

	/**
	 * The activity is removed from SysApplication's list before super.onDestroy runs.
	 */
	@Override
	protected void onDestroy() {
		Log.i(logTag, "==> onDestroy(),   " + getLocalClassName());

		SysApplication app = (SysApplication) getApplication();
		app.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(logTag, "==> onPause(),   " + getLocalClassName());
	}

	/**
	 * When the static flag is set, one resume broadcast is sent and the flag is cleared, so later
	 * resumes send nothing until the app goes to the background again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(logTag, "==> onResume(),   " + getLocalClassName());
		if (mResumeFromBackground == true) {
			mResumeFromBackground = false;
			Intent intent = new Intent("com.soldalio.resumefrombackground");
			sendBroadcast(intent);
			Log.i(logTag, "resume from background, " + getLocalClassName());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The check runs after super.onStop. Only when no process of this package is foreground or
	 * visible does it set the flag, store the scan (if there is a session) and broadcast the
	 * background action.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(logTag, "==> onStop(),   " + getLocalClassName());

		if (!isAppInForeground()) {
			mResumeFromBackground = true;
			if (session != null) {
				session.storeScan();
			}
			Intent intent = new Intent("com.soldalio.enterbackground");
			sendBroadcast(intent);
			Log.i(logTag, "enter background, " + getLocalClassName());
		}
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i(logTag, "OnTrimMemory, level: " + level);
		super.onTrimMemory(level);
	}

	/**
	 * Only the process whose name exactly equals the package name is checked, so processes with
	 * any other name are ignored. The result is true for IMPORTANCE_FOREGROUND or
	 * IMPORTANCE_VISIBLE; a null list or no match gives false.
	 */
	private boolean isAppInForeground() {
		ActivityManager ami = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String pkgName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ami
				.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			for (RunningAppProcessInfo appPro : runningAppProcesses) {
				if (appPro.processName.equals(pkgName)) {
					Log.i(logTag, "appPro.importance: " + appPro.importance);
					if (appPro.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							|| appPro.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						return true;
					}
				}
			}
		} else {
			Log.e(logTag, "appProcessInfo is null");
		}
		return false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		Log.d(logTag, getLocalClassName() + "=========================onWindowFocusChanged, hasFocus: " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Any existing popup is dismissed first so repeated calls never stack masks. The new one fills
	 * the window from (0,0) and is not focusable, so input focus stays with the activity.
	 */
	public void showMaskPopup() {

		hideMaskPopup();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		RelativeLayout maskMainLayout = (RelativeLayout) inflater.inflate(R.layout.mask_popup, null);
	    maskPopup = new PopupWindow(maskMainLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	    maskPopup.setFocusable(false);
	    maskPopup.showAtLocation(maskMainLayout, Gravity.NO_GRAVITY, 0, 0);  
	    maskPopup.update();
	}

	public void hideMaskPopup() {

		// Clearing the field makes later hide calls no-ops and lets showMaskPopup tell that
		// nothing is shown.
		if (this.maskPopup != null) {
			this.maskPopup.dismiss();
			this.maskPopup = null;
		}
	}

}
