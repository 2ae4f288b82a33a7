package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.TextView;

/**
 * The views of one event row (start time and title), kept in the row's tag by EpgEventAdapter.
 */
class EventViewHolder {
    final EpgEventAdapter adapter;
    TextView startTimeView;
    TextView infoView;

    EventViewHolder(EpgEventAdapter epgEventAdapter) {
        this.adapter = epgEventAdapter;
    }
}
