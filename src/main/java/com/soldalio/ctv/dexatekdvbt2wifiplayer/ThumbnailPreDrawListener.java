/*
 * Before each draw of a grid thumbnail, passes the ImageView's measured width and height to the
 * adapter's thumbnail manager.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

class ThumbnailPreDrawListener implements
	ViewTreeObserver.OnPreDrawListener {
	
	 final ImageView imageView;
	 final VideoGridAdapter adapter;
	 ThumbnailPreDrawListener(VideoGridAdapter adapter, ImageView imageView) {
		 this.adapter = adapter;
		 this.imageView = imageView;
	 }
	
	   	@Override
	   	public boolean onPreDraw() {
	   		int imageviewHeight = imageView.getMeasuredHeight();
	   		int imageviewWidth = imageView.getMeasuredWidth();
	   		if (adapter.thumbnailManager != null) {
	   			adapter.thumbnailManager.setThumbnailSize(imageviewWidth, imageviewHeight);
	   		}
	   		// Returning true lets the draw go ahead. The listener is never removed, so it runs
	   		// again before every later draw.
	   		return true;
	   	}
}
