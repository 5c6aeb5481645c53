/*
 * Starts a drag on a long press by drawing the pressed cell into a bitmap and telling the adapter
 * to hide that cell, then takes over onTouchEvent. Each move onto another movable cell reorders
 * the adapter's items and hides the new position, while dispatchDraw paints the bitmap under the
 * finger. Release or cancel clears the drag state, unhides the cells and notifies the drag
 * listener.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.mellario.barrage.widget.adapter.DragGridViewAdapter;
import com.mellario.barrage.widget.adapter.GridViewBaseAdapter;

/**
 * A grid whose cells are reordered by a long press and a drag. The dragged cell is hidden in the
 * grid and its image follows the finger; crossing another cell moves the item there. The adapter
 * must be a GridViewBaseAdapter. The "more games" cell of a DragGridViewAdapter stays last: it
 * neither starts a drag nor takes a dragged item.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

    private OnItemDragListener onItemDragListener;
    /**
     * INVALID_POSITION while no drag runs; otherwise the adapter position the dragged item now
     * holds.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    /**
     * Last touch point, kept from every touch event so the long press can place the image relative
     * to the finger.
     */
    private int touchX;
    private int touchY;
    private int offsetX;
    private int offsetY;

    public DragGridView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnItemLongClickListener(this);
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        onItemDragListener = listener;
    }

    /**
     * Items at this position and above stay where they are.
     */
    private int getMovableCount() {
        ListAdapter adapter = getAdapter();
        // With a DragGridViewAdapter only the real items move: with 5 real items and a trailing
        // more-games cell, positions 0 to 4 are movable and 5 is not.
        if (adapter instanceof DragGridViewAdapter) {
            return ((DragGridViewAdapter) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= getMovableCount()) {
            return false;
        }
        dragPosition = position;
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // Offset of the finger inside the cell, so the image keeps the spot where it was grabbed.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        // Stops a scrolling parent from taking the drag's touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
        ((GridViewBaseAdapter) getAdapter()).setHideItem(position);
        if (onItemDragListener != null) {
            onItemDragListener.onDragStart();
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        // Without a drag the grid handles touches as usual, which is how the long press itself is
        // detected.
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            int position = pointToPosition(touchX, touchY);
            // Example: dragging from 2 onto 4 calls reorderItems(2, 4), hides position 4 where the
            // item now is, and makes 4 the drag position.
            if (position != INVALID_POSITION && position != dragPosition
                    && position < getMovableCount()) {
                GridViewBaseAdapter adapter = (GridViewBaseAdapter) getAdapter();
                adapter.reorderItems(dragPosition, position);
                adapter.setHideItem(position);
                dragPosition = position;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragPosition = INVALID_POSITION;
            dragBitmap = null;
            ((GridViewBaseAdapter) getAdapter()).setHideItem(INVALID_POSITION);
            if (onItemDragListener != null) {
                onItemDragListener.onDragEnd();
            }
            // Lets the grid leave the long-press state it is still in.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            invalidate();
            break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the image stays above the grid.
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }
}
