package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * A session's stream events, as CiplContainer hands them on (ListenerRegistry.streamListener).
 * BaseActivity implements it, and each screen overrides what it needs.
 */
public interface SessionCallback {
	void onVideoSizeChanged(int width, int height);

	void onBatteryStatusChanged(BatteryStatus batteryStatus);

	/** Signal strength text (CIPL_TVC_SignalChanged). */
	void onSignalStrength(String strength);

	void onInitEnd(boolean ok, String sessionName);

	/** Signal info text (CIPL_TVC_SignalInfo). */
	void onSignalInfo(String info);

	void onFirstAudioFrame();

	void onFirstVideoFrame();

	void onDeinitEnd();

	/** End of the current file (CIPL_MPL_CurrFileEOF). */
	void onFileEnd();

	/** Stream time received (CIPL_TVC_StreamTimeGet); CiplContainer.getStreamTime() holds it. */
	void onStreamTime();

	/** Device operation timed out (CIPL_SDM_DeviceOpTimeout). */
	void onDeviceOpTimeout();

	void onTVLockUpdating();

	void onTVLockUpdated();

	void onServiceInfoUpdated();

	void onServiceUpdate();

	void onServiceResorting();

	void onVideoInfoReady();
}
