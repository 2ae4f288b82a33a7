/*
 * Binds an event list item: present events get the focused background and others the normal one.
 * Each bind attaches a fresh click listener carrying that item's event, so a tap opens the details
 * of the event currently shown there.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class EventItemBinder
implements EventSelectListener {
    final EpgActivityEx activity;

    EventItemBinder(EpgActivityEx epgActivityEx) {
        this.activity = epgActivityEx;
    }

    @Override
    public void bindEvent(View view, int position, EventInfo eventInfo) {
        if (eventInfo.present) {
            view.setBackgroundResource(R.drawable.epgex_event_listitem_focus);
        } else {
            view.setBackgroundResource(R.drawable.epgex_event_listitem_bg);
        }
        view.setOnClickListener(new EventItemClickListener(this, eventInfo));
    }
}
