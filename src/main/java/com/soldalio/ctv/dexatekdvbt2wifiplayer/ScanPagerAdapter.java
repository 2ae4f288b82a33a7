/*
 * Serves a fixed list of prebuilt page views to a ViewPager: each page is added to the container
 * when the pager asks for it and removed when released, and the view itself serves as the page
 * key.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The scan page's pager: the region scan page and, where the build has it, the manual scan page.
 */
class ScanPagerAdapter extends PagerAdapter {
    final MainActivity activity;
    final ArrayList<View> pages;
    ScanPagerAdapter(MainActivity parentActivity, ArrayList<View> pages) {
        activity = parentActivity;
        this.pages = pages;
    }
    @Override
    public int getCount() {
        return pages.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
