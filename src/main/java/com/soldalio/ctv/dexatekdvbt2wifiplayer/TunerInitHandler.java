/*
 * Handles the tuner initialization result for the tuner init screen; only message 1 is acted on.
 * On success (arg1 == 1) it marks the channel list initialized, then either loads the saved preset
 * or restores the last scan from the cache path, clears TunerInitialActivity.initialized and
 * finishes the screen. Any other arg1 is treated as failure: the screen shows the failure text,
 * the common background and the exit button, and hides the progress indicator.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

class TunerInitHandler extends Handler {
    final TunerInitialActivity activity;

    TunerInitHandler(TunerInitialActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            case 1: // tuner init result, arg1 == 1 on success
                if(paramMessage.arg1 == 1) {
                    Log.i(activity.tag,"Tuner init successed!");
                    PrefsManager.channelListInitialized = true;
                    // A stored preset takes priority over the cached scan; its type and index form
                    // the command, so type 1 with index 5 gives "load preset 1 5".
                    if(PrefsManager.hasPreset(activity)) {
                        int channel = PrefsManager.getPresetType(activity);
                        int programNumber = PrefsManager.getPresetIndex(activity);
                        activity.session.execute("load preset " + channel + " " + programNumber);
                    }
                    else {
						// The session and the restorescan command both take the same cache path
						// from prefs.
						activity.session.setCachePath(activity.prefs.getCachePath());
                        activity.session.execute("restorescan " + activity.prefs.getCachePath());
                        Log.i(activity.tag, "restore scan from:" + activity.prefs.getCachePath());
                    }
                    TunerInitialActivity.initialized = false;
                    activity.finish();
                }
                else
                {
                    // Failure leaves the screen open, so the user can leave through the exit
                    // button.
                    Log.e(activity.tag,"Tuner init failed!!");
                    activity.initContainer.setBackgroundResource(R.drawable.bg_com);
                    if (activity.exitButton != null) {
                        activity.exitButton.setVisibility(View.VISIBLE);
                    }
                    activity.deviceInitialText.setText(R.string.str_tuner_device_init_failed);
                    activity.initProgress.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
