package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.DialogInterface;

/**
 * Change button of the decoder error dialog: switches the preferred decoder between software
 * (codec mode 0) and hardware (codec mode 2), the choice PlaybackActivity plays with.
 */
class DecoderConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    DecoderConfirmListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int codecMode = activity.prefs.getVideoCodecMode(activity) == 2 ? 0 : 2;
        activity.prefs.setCodecMode(activity, codecMode);
    }
}
