/*
 * ViewPager with swiping off from construction until setPagingEnabled(true); while off, touches
 * are neither intercepted nor consumed, so child views still receive them.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While off, returning false means the pager never starts a drag.
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }

}
