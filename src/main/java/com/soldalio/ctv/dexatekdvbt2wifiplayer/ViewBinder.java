/*
 * Callback that fills a row view for its position; ServiceItemBinder implements it.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.View;

public abstract interface ViewBinder {
    public abstract void bindView(View view, int data);
}
