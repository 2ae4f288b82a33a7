package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that reports each scroll change, so the guide grid's time bar and event
 * rows can keep the same offset.
 */
class SyncHorizontalScrollView extends HorizontalScrollView {
    private QuadIntListener scrollChangedListener = null;

    SyncHorizontalScrollView(Context context) {
        super(context);
    }

    void setScrollChangedListener(QuadIntListener listener) {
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
