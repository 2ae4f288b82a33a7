package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

/**
 * Styles and wires one event row of the list guide after EpgEventAdapter's own binding.
 */
public interface EventSelectListener {
    public abstract void bindEvent(View view, int position, EventInfo eventInfo);
}
