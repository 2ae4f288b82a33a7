package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Intent;
import android.view.View;

class OpenEpgListener implements View.OnClickListener {
        final MainActivity activity;
        OpenEpgListener(MainActivity parentActivity) {
            activity = parentActivity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // While the guide is still to be collected (after a stored scan), the grid guide opens:
            // only it tunes each frequency to collect the guide, with its progress bar.
            intent.setClass(activity, activity.prefs.isScanning() ? EpgListActivity.class : EpgActivityEx.class);
            activity.startActivity(intent);
            // This must directly follow startActivity to replace the default transition with the
            // push-up animation.
            activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
}
