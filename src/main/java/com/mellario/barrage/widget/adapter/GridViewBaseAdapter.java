/*
 * Contract a dragging grid uses to move an item's data and to hide the item being dragged.
 */
package com.mellario.barrage.widget.adapter;

public interface GridViewBaseAdapter {
    /***
     * oldPosition移到newPosition
     */
    public abstract void reorderItems(int oldPosition, int newPosition);

    /***
     * 设置position处的item隐藏
     */
    public abstract void setHideItem(int position);
}
