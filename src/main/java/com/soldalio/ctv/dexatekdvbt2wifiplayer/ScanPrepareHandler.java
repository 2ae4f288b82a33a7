/*
 * Reacts to three message codes sent during scan preparation: tuner device ready, region list
 * initialized, and tuner init failed. Code 1 looks up the tuner device and, when one is found,
 * opens either the Wi-Fi tuner connect screen or the tuner initial activity for that index. Code 2
 * loads channel data into the session once per process. Code 3 shows a failure toast when the
 * device config enables that check. Other codes do nothing here.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class ScanPrepareHandler extends Handler {

	final ScanPrepareActivity activity;
	ScanPrepareHandler( ScanPrepareActivity activity ) { this.activity = activity; }
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // 调谐器设备已准备
			Log.i("ScanPrepareActivity", "=================PMSG_TVLIVING_PREPARE_DEV done!");
			// Any exception from the device lookup or from starting an activity is printed and
			// swallowed, so a failure never escapes the handler.
			try {
				int deviceIndex = -1;
				deviceIndex = CommonUtils.findTunerDevice(activity.session, activity.container, activity);
				// A result of -1 means no tuner device was found; it is only logged and no screen
				// is opened.
				if (deviceIndex == -1) {
					Log.e("ScanPrepareActivity", "deviceIndex == -1");
				} else {
					if (DeviceConfig.isWifiTuner()) {
						activity.startActivity(new Intent(activity, WifiTunerConnectActivity.class));
					} else {
						CommonUtils.openTunerInitialActivity(activity, 
								Intent.FLAG_ACTIVITY_NO_USER_ACTION, deviceIndex);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2: { // 区域列表已初始化
			Log.i("ScanPrepareActivity", "=================PMSG_INIT_REGIONLIST done!");
			// channelListInitialized is static, so this runs once per process even if the message repeats.
			// A saved preset is loaded; otherwise the last scan is restored from the cache path.
			if (PrefsManager.channelListInitialized == false) {
				PrefsManager.channelListInitialized = true;
				if (PrefsManager.hasPreset(activity)) {
					int presetId = PrefsManager.getPresetType(activity);
					int channelListId = PrefsManager.getPresetIndex(activity);
					// Example: preset type 2 and index 5 produce the command "load preset 2 5".
					String command = "load preset "+presetId+" "+channelListId;
					activity.session.execute(command);
				} else {
					// The session is given the same cache path that the restorescan command names.
					activity.session.setCachePath(activity.prefs.getCachePath());
					String command = "restorescan "+activity.prefs.getCachePath();
					activity.session.execute(command);
				}
			}
			break;
		}
		case 3: // 调谐器初始化失败
			if (DeviceConfig.isTunerInitCheckEnabled()) {
				
				Toast.makeText(activity, PrefsManager.getString(activity, R.string.str_tuner_device_init_failed), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		// Every message, handled or not, still goes on to Handler's default handling.
		super.handleMessage(msg);
	}
	
}
