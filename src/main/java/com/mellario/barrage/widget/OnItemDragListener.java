package com.mellario.barrage.widget;

/**
 * Two callbacks that mark the start and the end of a drag.
 */
public interface OnItemDragListener {

    void onDragStart();

    void onDragEnd();
}
