package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Vertical scroll view that reports each scroll change, so the guide grid's channel column and
 * event rows can keep the same offset.
 */
class SyncVerticalScrollView extends ScrollView {
    private QuadIntCallback scrollChangedListener = null;

    SyncVerticalScrollView(Context context) {
        super(context);
    }

    void setScrollChangedListener(QuadIntCallback listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (this.scrollChangedListener != null) {
            this.scrollChangedListener.onResult(x, y, oldX, oldY);
        }
    }
}
