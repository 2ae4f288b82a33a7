/*
 * A TextView that, after drawing its text, strokes one-pixel black lines on its left, right and
 * bottom edges (never the top), and carries an integer position that stays -1 until set.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

class BorderTextView extends TextView{
	
	final EpgListActivity activity;
	
	public BorderTextView(EpgListActivity activity, Context context){
		super(context);
		this.activity = activity;
	}
	int position = -1;
	
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		canvas.drawLine(0, 0, 0, getHeight(), paint);
		// Width-1 and height-1 are the last pixel column and row inside the view; a line at
		// getWidth() itself would fall outside the drawn area.
		canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paint);
		canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, paint);
	}
}
