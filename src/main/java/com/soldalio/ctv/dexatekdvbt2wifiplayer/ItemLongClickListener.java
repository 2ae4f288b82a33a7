package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a row of a DraggableListView picks the row up: an image of it floats under the
 * finger from where it went down, and the drag starts at its position.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final DraggableListView listView;

    ItemLongClickListener(DraggableListView listView)
    {
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        listView.startDrag(bitmap, listView.downY);

        listView.srcPosition = position;
        listView.dragPosition = position;
        listView.viewHeight = listView.getHeight();
        // Scrolling starts only once the finger has moved a touch slop towards an edge, or has
        // passed the outer thirds of the list.
        listView.scrollTopLimit = Math.min(listView.downY - listView.touchSlop,
                listView.viewHeight / 3);
        listView.scrollBottomLimit = Math.max(listView.downY + listView.touchSlop,
                2 * listView.viewHeight / 3);

        if (listView.longClickListener != null)
        {
            listView.longClickListener.onLongClick(position);
        }
        return true;
    }
}
