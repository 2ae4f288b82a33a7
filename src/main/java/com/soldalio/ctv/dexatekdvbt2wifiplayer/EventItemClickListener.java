/*
 * Opens the detail view for its event through the extended guide activity, ignoring clicks that
 * the debounced base class reports as not valid.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

class EventItemClickListener
extends DebouncedClickListener {
    final EventInfo item;
    final EventItemBinder binder;

    EventItemClickListener(EventItemBinder eventItemBinder, EventInfo eventInfo) {
        this.binder = eventItemBinder;
        this.item = eventInfo;
    }

    @Override
    public void onClick(View view) {
        if (!this.isClickValid()) {
            return;
        }
        this.binder.activity.showEventInfo(this.item);
    }
}
