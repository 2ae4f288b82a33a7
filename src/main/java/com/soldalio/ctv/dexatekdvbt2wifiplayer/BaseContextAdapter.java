/*
 * Base list adapter that keeps the Context passed at construction for subclasses to use.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class BaseContextAdapter extends BaseAdapter {

    protected Context context;

    public BaseContextAdapter(Context c) {
        context = c;
    }

}
