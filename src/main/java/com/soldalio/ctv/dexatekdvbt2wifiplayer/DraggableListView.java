/*
 * A list view whose rows can be picked up and dragged to a new slot, shown as a floating bitmap in
 * a separate window. A touch that lands on a row is measured in onInterceptTouchEvent. startDrag
 * then adds the overlay, and while floatView is set, onTouchEvent moves it, recomputes the insert
 * slot, reshapes rows and auto-scrolls near the edges. On release, stopDrag removes the overlay,
 * DropListener hears the move if the slot changed, and resetChildren restores every row's height
 * and visibility. srcPosition, dragPosition and the touch offsets are shared state across these
 * calls.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可以拖拽的ListView
 */
public class DraggableListView extends ListView
{
    private DragListener dragListener;
    private DropListener dropListener;
    RemoveListener removeListener;
    LongClickListener longClickListener = null;

    /**
     * Read from styled attribute index 4. Mode 0 turns on the gesture detector once a
     * RemoveListener is set, modes 1 and 2 fade the overlay, and any other value (default -1)
     * leaves its alpha alone.
     */
    private int dragMode = -1;

    /**
     * Normal row height, written back to every row by updateChildVisibility and resetChildren; it
     * is 0 unless attribute index 0 is given.
     */
    private int itemHeight = -1;
    /**
     * Height given to the row that opens as the gap at the insert slot; it defaults to itemHeight.
     */
    private int shiftHeight = -1;
    private int handleId = -1;
    private int backgroundColor = 0;

    /**
     * Adapter position of the row being dragged, compared against dragPosition to decide which
     * rows collapse or shift.
     */
    int srcPosition;
    /**
     * Adapter position of the current insert slot, updated on each move that changes it and
     * reported to the drop listener on release.
     */
    int dragPosition;
    /**
     * Screen y minus list-local y of the last down event, used to turn list coordinates into
     * window coordinates for the overlay.
     */
    private int rawTouchOffset;
    /**
     * Distance from the top of the touched row to the down point, so the overlay keeps the grab
     * point under the finger.
     */
    private int touchOffsetY;
    int downY = 0;

    /**
     * Non-null only while the drag overlay is in the window; onTouchEvent treats a non-null value
     * as "drag in progress".
     */
    ImageView floatView;
    private Bitmap dragBitmap;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    /**
     * Edges beyond which a drag auto-scrolls. updateScrollLimits sets them, and they keep their
     * values between calls.
     */
    int scrollBottomLimit;
    int scrollTopLimit;
    int viewHeight;
    final int touchSlop;
    /**
     * A single Rect reused by every hit test to avoid allocating one per child.
     */
    Rect hitRect = new Rect();

    private GestureDetector gestureDetector;

    public DraggableListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by index from the TouchListView styleable, so indices 0 to 4 must stay
     * in that order. The long-click listener is installed here for every instance.
     */
    public DraggableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.TouchListView, 0, 0);
            itemHeight = a.getDimensionPixelSize(0, 0);
            shiftHeight = a.getDimensionPixelSize(1, itemHeight);
            handleId = a
                    .getResourceId(2, -1);
            backgroundColor = a
                    .getColor(3,
                            0xa00000ff);
            dragMode = a.getInt(4, -1);
            a.recycle();
        }

        setOnItemLongClickListener(new ItemLongClickListener(this));
    }

    /**
     * Maps a list-local y to an insert slot. The y is shifted up by the grab offset and a fixed 32
     * px, then looked up with findChildPosition. A hit at or above srcPosition moves one slot
     * down. For example, a hit at position 5 with srcPosition 7 returns 6. A miss above the first
     * row gives 0, and any other miss returns -1, which onTouchEvent ignores.
     */
    private int getInsertPosition(int y)
    {
        int pos;
        int topOffset = 32;
        y -= this.touchOffsetY;
        y -= topOffset;

        // row under the touch point
        pos = this.findChildPosition(0, y);
        if (pos >= 0)
        {
            // rows up to the dragged one shift the insert position down
            if (pos <= this.srcPosition)
            {
                // insert position
                pos++;
            }
        }
        else
        {
            // above the first row
            if (y < 0)
            {
                pos = 0;
            }
        }
        return pos;
    }

    /**
     * Scans children from the last one to the first and returns the adapter position (child index
     * plus first visible position) of the first child whose hit rect holds the point. It returns
     * -1 when none does. For example, child 2 with first visible position 3 gives 5.
     */
    private int findChildPosition(int x, int y)
    {
        Rect hitRect = this.hitRect;

        int pos = -1;
        for (int pos2 = getChildCount() - 1; pos2 >= 0; pos2--)
        {
            final View child = getChildAt(pos2);
            child.getHitRect(hitRect);
            if (hitRect.contains(x, y))
            {
                pos = pos2 + this.getFirstVisiblePosition();

                break;
            }
        }
        return pos;
    }

    private void updateChildVisibility()
    {
        // Converts the insert slot to a child index. Slots after the source are shifted one
        // further, because the collapsed source row still occupies a child index above them.
        int dragPos = this.dragPosition - this.getFirstVisiblePosition();

        if (dragPosition > this.srcPosition)
        {
            ++dragPos;
        }

        int srcPos = this.srcPosition - getFirstVisiblePosition();
        View srcView = getChildAt(srcPos);

        // Walks children until getChildAt returns null, resetting each row to itemHeight and
        // visible before applying the special cases.
        for (int i = 0;; i++)
        {
            View v = getChildAt(i);
            if (v == null)
            {
                break;
            }
            int height = itemHeight;
            int visibility = View.VISIBLE;
            if (v.equals(srcView))
            {
                // When the drag still sits on its own slot, the source row keeps its height but is
                // hidden. Once it moves elsewhere, it shrinks to 1 px so its space goes to the gap
                // row.
                if (dragPosition == srcPosition)
                {
                    visibility = View.INVISIBLE;
                }
                else
                {
                    height = 1;
                }
            }
            else if ((i == dragPos) && (dragPosition < getCount() - 1))
            {
                height = shiftHeight;
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = height;
            v.setLayoutParams(params);
            v.setVisibility(visibility);
        }
    }

    /**
     * The y argument is list-local; subtracting touchOffsetY and adding rawTouchOffset yields the
     * screen y of the row top. For example, a down at list y 200 on a row with top 180 and raw y
     * 500 gives offsets 20 and 300, so the window y is 480. The bitmap passes to this view, which
     * recycles it in stopDrag.
     */
    void startDrag(Bitmap viewBmp, int y)
    {
        // Clears any earlier overlay and bitmap first, so a second start never leaves two windows.
        this.stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = 0x35;
        windowParams.x = 0;
        windowParams.y = (y - touchOffsetY + rawTouchOffset);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        v.setBackgroundResource(R.drawable.bg_ctrl_setup_s);
        v.setImageBitmap(viewBmp);
        dragBitmap = viewBmp;

        windowManager = (WindowManager) getContext().getSystemService(
                "window");
        windowManager.addView(v, windowParams);
        this.floatView = v;
    }

    /**
     * Restores every child to itemHeight and visible. When the child list runs out, it optionally
     * re-sets the adapter while keeping the first visible position and its top offset. It then
     * lays children out again and retries the same index. Rows created by that layout are reset
     * too, and the loop ends only when no child exists even after layout.
     */
    void resetChildren(boolean delay)
    {
        for (int i = 0;; i++)
        {
            View v = this.getChildAt(i);
            if (v == null)
            {
                if (delay)
                {
                    int fdpf = this.getFirstVisiblePosition();
                    int pos = getChildAt(0).getTop();
                    ListAdapter adapter = getAdapter();
                    setAdapter(adapter);
                    setSelectionFromTop(fdpf, pos);
                }
                layoutChildren();

                v = getChildAt(i);
                if (v == null)
                {
                    break;
                }
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = itemHeight;
            v.setLayoutParams(params);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when no drag is active, so it can be called before every start and on every
     * release.
     */
    final void stopDrag()
    {
        if (floatView != null)
        {
            final Context context = this.getContext();
            final WindowManager wm = (WindowManager) context
                    .getSystemService("window");
            wm.removeView(this.floatView);
            floatView.setImageDrawable(null);
            this.floatView = null;
        }
        if (dragBitmap != null)
        {
            // The bitmap handed to startDrag is recycled here and must not be used by the caller
            // afterwards.
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Each limit moves to its third of the view only once the pointer has been on the inner side
     * of it. For example, with viewHeight 600 and y 300, top becomes 200 and bottom becomes 400.
     * Until then, the earlier values stay in use.
     */
    private void updateScrollLimits(int y)
    {
        if (y >= viewHeight / 3)
        {
            scrollTopLimit = viewHeight / 3;
        }

        if (y <= 2 * viewHeight / 3)
        {
            scrollBottomLimit = 2 * viewHeight / 3;
        }
    }

    /**
     * Fades the overlay by horizontal position. Mode 1 fades across the right half: width 400 and
     * x 300 give (400-300)/200 = 0.5. Mode 2 fades across the left half: x 100 gives 100/200 =
     * 0.5. The vertical position uses the same formula as startDrag.
     */
    private void moveDragView(int x, int y)
    {
        float alpha = 1.0f;
        int width = floatView.getWidth();

        if (dragMode == 1)
        {
            if (x > width / 2)
            {
                alpha = (float) (width - x) / (width / 2);
            }

            windowParams.alpha = alpha;
        }
        else if (dragMode == 2)
        {
            if (x < width / 2)
            {
                alpha = (float) (x) / (width / 2);
            }

            windowParams.alpha = alpha;
        }

        windowParams.y = y - touchOffsetY + rawTouchOffset;

        windowManager.updateViewLayout(floatView, windowParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The gesture detector is made lazily, only once a RemoveListener exists and dragMode is
        // 0. Long-press detection is off so it does not compete with the list's own long-click
        // handling.
        if (removeListener != null && gestureDetector == null)
        {
            if (dragMode == 0)
            {
                gestureDetector = new GestureDetector(getContext(),
                        new GestureListener(this));
                gestureDetector.setIsLongpressEnabled(false);
            }
        }
        // On a down over a row, this records the grab offsets that startDrag and moveDragView rely
        // on and clears floatView. A drag only begins later, from outside this method. The event
        // always goes on to the list, so normal scrolling and clicks still work.
        if (dragListener != null || dropListener != null)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();

                    this.downY = (int) ev.getY();

                    int itemnum = pointToPosition(x, downY);
                    if (itemnum == AdapterView.INVALID_POSITION)
                    {
                        break;
                    }
                    Log.i("DraggableListView", "action down item: "
                            + itemnum);
                    ViewGroup item = (ViewGroup) getChildAt(itemnum
                            - getFirstVisiblePosition());
                    touchOffsetY = downY - item.getTop();
                    rawTouchOffset = (int) ev.getRawY() - downY;

                    item.findViewById(handleId);
                    Rect rect = hitRect;
                    floatView = null;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (gestureDetector != null)
        {
            gestureDetector.onTouchEvent(ev);
        }
        // The drag branch consumes every event while the overlay exists. Without an overlay,
        // events fall through to normal list handling.
        if ((dragListener != null || dropListener != null)
                && floatView != null)
        {
            int action = ev.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    moveDragView(x, y);
                    int newPos = getInsertPosition(y);

                    if (newPos >= 0)
                    {
                        // The drag listener is told the old and new slots only when the slot
                        // changes, or on a down, and before dragPosition is overwritten.
                        if (action == MotionEvent.ACTION_DOWN
                                || newPos != dragPosition)
                        {
                            if (dragListener != null)
                            {
                                dragListener.onDrag(dragPosition, newPos);
                            }
                            dragPosition = newPos;
                            updateChildVisibility();
                        }

                        this.updateScrollLimits(y);

                        // Auto-scroll speed in pixels per event: 16 beyond the midpoint between
                        // the limit and the edge, 4 inside it. With viewHeight 600 and bottom
                        // limit 400, y 550 > 500 gives 16 and y 450 gives 4. With top limit 200, y
                        // 50 < 100 gives -16 and y 150 gives -4.
                        int scrollSpeed = 0;
                        if (y > this.scrollBottomLimit)
                        {
                            if (y > (this.scrollBottomLimit + viewHeight) / 2)
                            {
                                scrollSpeed = 16;
                            }
                            else
                            {
                                scrollSpeed = 4;
                            }
                        }
                        else if (y < this.scrollTopLimit)
                        {
                            if (y < this.scrollTopLimit / 2)
                            {
                                scrollSpeed = -16;
                            }
                            else
                            {
                                scrollSpeed = -4;
                            }
                        }
                        // Scrolling re-anchors the row at the vertical middle at its current top
                        // minus the speed, so a positive speed moves content up. If the middle
                        // falls between rows, a point 64 px plus one divider lower is tried.
                        if (scrollSpeed != 0)
                        {
                            final int scrollItem = pointToPosition(0,
                                    viewHeight / 2);
                            int firstVisiblePos = scrollItem;
                            if (firstVisiblePos == AdapterView.INVALID_POSITION)
                            {
                                firstVisiblePos = pointToPosition(0,
                                        viewHeight / 2 + getDividerHeight()
                                                + 64);
                            }
                            View firstView = getChildAt(firstVisiblePos
                                    - getFirstVisiblePosition());
                            if (firstView != null)
                            {
                                int pos = firstView.getTop();
                                setSelectionFromTop(firstVisiblePos, pos
                                        - scrollSpeed);
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Rect rect = hitRect;
                    floatView.getDrawingRect(rect);

                    stopDrag();

                    // A drop is reported only for a slot inside the adapter that differs from the
                    // source. The list then selects the row just above the dropped slot.
                    if (dropListener != null && dragPosition >= 0
                            && dragPosition < getCount())
                    {
                        if (srcPosition != dragPosition)
                        {
                            dropListener.onDrop(srcPosition, dragPosition);
                            this.setSelection(dragPosition - 1);
                            Log.i("DraggableListView", "drop(" + srcPosition
                                    + ", " + dragPosition + ")");
                        }
                    }

                    // Runs after every release or cancel, so collapsed and shifted rows always
                    // return to itemHeight.
                    resetChildren(false);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setDragListener(DragListener l)
    {
        dragListener = l;
    }

    public void setDropListener(DropListener l)
    {
        dropListener = l;
    }

    public void setLongClickListener(LongClickListener l)
    {
        longClickListener = l;
    }

    public void setRemoveListener(RemoveListener l)
    {
        removeListener = l;
    }

    /** The dragged row moved over another slot. */
    public interface DragListener
    {
        void onDrag(int from, int to);
    }

    /** The dragged row was released at another slot. */
    public interface DropListener
    {
        void onDrop(int from, int to);
    }

    /** The dragged row was flung away. */
    public interface RemoveListener
    {
        void onRemove(int position);
    }

    /** A row was picked up for dragging. */
    public interface LongClickListener
    {
        void onLongClick(int position);
    }
}
