package com.mellario.barrage.widget.adapter;

import com.mellario.barrage.widget.slidingmenu.SlidingMenuItem;

/**
 * Receives every menu item tap before the adapter handles it.
 */
public interface MySlidingAdapter$SlidingAdapterListener {

    void onClick(SlidingMenuItem item);
}
