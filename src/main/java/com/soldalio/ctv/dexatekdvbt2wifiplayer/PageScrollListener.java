/*
 * Holds back thumbnail loading in the recordings grid while it scrolls. Touch scrolling and
 * flinging mark the adapter busy, and returning to idle loads thumbnails for the visible items.
 * All work happens on scroll-state changes, so onScroll stays empty.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.widget.AbsListView;

class PageScrollListener implements AbsListView.OnScrollListener {
	final MainActivity activity;
	PageScrollListener(MainActivity parentActivity) {
		activity = parentActivity;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The cast requires the list's adapter to be a VideoGridAdapter, and throws for any other
		// adapter.
		VideoGridAdapter vga = (VideoGridAdapter)view.getAdapter();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			vga.loadVisibleThumbnails(view);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			vga.setBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			vga.setBusy(true);
			break;
		default:
			break;
		}
	}
}
