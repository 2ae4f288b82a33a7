package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * Row binder of the player's channel list: marks the row of the playing service and switches to
 * a row's service when it is tapped.
 */
class ServiceSelectListener implements ViewBinder {
    final PlaybackActivity activity;

    ServiceSelectListener(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void bindView(View view, int position) {
        if (position == this.activity.servicePosition) {
            view.setBackgroundResource(R.drawable.bg_ctrl_setup_s);
        } else {
            view.setBackgroundResource(R.drawable.bg_ctrl_list_item);
        }
        view.setOnClickListener(new PlayerServiceClickListener(this, position));
    }
}
