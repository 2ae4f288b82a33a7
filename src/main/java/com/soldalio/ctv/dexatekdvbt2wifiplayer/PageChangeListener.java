/*
 * Slides the underline beneath the tabs when the pager selects a page. It animates from the stored
 * page index to the new one and then stores the new index.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Moves the cursor line under the tab of the page shown, half the pager width per page.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;
    PageChangeListener(MainActivity parentActivity) {
        activity = parentActivity;
    }
    @Override
    public void onPageSelected(int position) {
        // Offsets are page index times halfPagerWidth; for example, going from page 0 to 1 with a
        // width of 360 moves the line from 0 to 360 px.
        Animation animation = new TranslateAnimation(activity.scanPageIndex * activity.halfPagerWidth,
                position * activity.halfPagerWidth, 0, 0);
        // The translation changes only the drawing, so fillAfter keeps the line at its end offset
        // until the next animation.
        animation.setFillAfter(true);
        animation.setDuration(300);
        activity.viewPagerLine.startAnimation(animation);
        activity.scanPageIndex = position;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
