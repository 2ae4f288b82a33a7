package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Fling-to-remove of a DraggableListView: a fast fling to the right of a dragged row, released on
 * the right third of the row, removes the row instead of dropping it.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    final DraggableListView listView;

    GestureListener(DraggableListView listView)
    {
        this.listView = listView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (listView.floatView == null)
        {
            return false;
        }
        if (velocityX > 1000)
        {
            listView.floatView.getDrawingRect(listView.hitRect);
            if (e2.getX() > listView.hitRect.right * 2 / 3)
            {
                listView.stopDrag();
                listView.removeListener.onRemove(listView.srcPosition);
                listView.resetChildren(true);
            }
        }
        return true;
    }
}
