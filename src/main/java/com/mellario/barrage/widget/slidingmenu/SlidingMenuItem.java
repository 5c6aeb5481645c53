package com.mellario.barrage.widget.slidingmenu;

import android.view.View;

import com.mellario.barrage.util.DensityUnits;

/**
 * One entry of a SlidingMenu group. The divider below it is menuDividerHeight pixels high and
 * indented by menuDividerMargin pixels.
 */
public class SlidingMenuItem {
    public int id;
    public Object body;
    public int menuResID;
    public int menuDividerMargin = DensityUnits.dip.toPx(13);
    public int menuDividerHeight = 1;
    public View itemView;
}
