/*
 * Draws a menu column and a shadow strip to the left of the view's origin and a full-width body
 * from the origin, then reveals the menu by scrolling the whole view to a negative x instead of
 * moving the children. The scroll position is the shared state: showMenu and hideMenu animate it
 * through the Scroller, computeScroll advances the animation on each draw, drags set it directly,
 * and onLayout snaps it to match menuShown when idle. Every change of menuShown goes through
 * setMenuShown, which tells the adapter only on a real change. The item background, divider and
 * title height setters must be called before setAdapter, since they are read only while the views
 * are built.
 */
package com.mellario.barrage.widget.slidingmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.mellario.barrage.util.DensityUnits;

/**
 * A body view with a menu that slides in from the left. The menu takes 4/5 of the width; when it
 * is shown the body is pushed right. The menu's views are all built in setAdapter.
 */
public class SlidingMenu extends ViewGroup {

    private final ScrollView menuScroll;
    private final LinearLayout menuList;
    private final View shadow;
    private final FrameLayout bodyLayout;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Converted to pixels once, when the view is constructed.
     */
    private final int shadowWidth = DensityUnits.dip.toPx(4);

    private MenuAdapter adapter;
    private int itemPressedColorRes;
    private int itemNormalColorRes;
    private int dividerColorRes;
    private int titleHeight = LayoutParams.WRAP_CONTENT;
    /**
     * Set in onMeasure and 0 before the first measure; a showMenu before then scrolls nowhere, and
     * the next onLayout snaps to the open position because menuShown is already true.
     */
    private int menuWidth;
    /**
     * The target state, which may be true while the scroll is still animating toward it.
     */
    private boolean menuShown;
    private boolean actionMoveMenuOpen = true;

    /**
     * downX and downY hold the ACTION_DOWN position for the slop test; lastX holds the previous
     * move's x, so each move scrolls only by its own delta.
     */
    private float downX;
    private float downY;
    private float lastX;
    /**
     * True from the start of a drag until up or cancel; while set, onLayout does not snap the
     * scroll.
     */
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        menuScroll = new ScrollView(context);
        menuList = new LinearLayout(context);
        menuList.setOrientation(LinearLayout.VERTICAL);
        // The list wraps its content so the ScrollView can scroll a menu taller than the screen.
        menuScroll.addView(menuList, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        shadow = new View(context);
        bodyLayout = new FrameLayout(context);

        // Children added later draw on top, so the shadow covers the menu's right edge.
        addView(menuScroll);
        addView(shadow);
        addView(bodyLayout);
    }

    /**
     * Only stored; setAdapter reads them, and a pressed color of 0 leaves item backgrounds
     * untouched.
     */
    public void setMenuItemBackground(int pressedColorRes, int normalColorRes) {
        itemPressedColorRes = pressedColorRes;
        itemNormalColorRes = normalColorRes;
    }

    public void setMenuBackground(int colorRes) {
        menuScroll.setBackgroundResource(colorRes);
    }

    /**
     * Height in pixels of each group's title view.
     */
    public void setTitleHeight(int height) {
        titleHeight = height;
    }

    public void setBodyBackground(int colorRes) {
        bodyLayout.setBackgroundResource(colorRes);
    }

    /**
     * The shadow is the strip along the body's left edge.
     */
    public void setShadowRes(int colorRes) {
        shadow.setBackgroundResource(colorRes);
    }

    public void setMenuDivider(int colorRes) {
        dividerColorRes = colorRes;
    }

    /**
     * Builds the view of every group and item at once: a group's title view, then each item
     * followed by its divider. A tap on an item goes to the adapter's onItemTrigger.
     */
    public void setAdapter(MenuAdapter menuAdapter) {
        adapter = menuAdapter;
        // Clearing first makes a second call replace the menu rather than append to it.
        menuList.removeAllViews();
        // Groups come in ascending number order, since the adapter keeps them in a TreeMap.
        for (int group : adapter.getGroups()) {
            View groupView = adapter.getGroupView(group, menuList);
            menuList.addView(groupView, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, titleHeight));
            for (final SlidingMenuItem item : adapter.getItems(group)) {
                View itemView = adapter.getItemView(item, menuList);
                if (itemPressedColorRes != 0) {
                    // A StateListDrawable uses the first state that matches; the empty state array
                    // matches everything, so it must come after the pressed state.
                    StateListDrawable background = new StateListDrawable();
                    background.addState(new int[] { android.R.attr.state_pressed },
                            new ColorDrawable(getResources().getColor(itemPressedColorRes)));
                    background.addState(new int[0],
                            new ColorDrawable(getResources().getColor(itemNormalColorRes)));
                    itemView.setBackgroundDrawable(background);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The boolean returned by onItemTrigger is not used here.
                        adapter.onItemTrigger(item);
                    }
                });
                menuList.addView(itemView);

                // A divider follows every item, including the last one of each group.
                View divider = new View(getContext());
                if (dividerColorRes != 0) {
                    divider.setBackgroundResource(dividerColorRes);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, item.menuDividerHeight);
                params.leftMargin = item.menuDividerMargin;
                menuList.addView(divider, params);
            }
        }
    }

    public void setBodyView(View body) {
        bodyLayout.removeAllViews();
        bodyLayout.addView(body, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    /**
     * A scroll x of -menuWidth puts the menu at the view's left edge and pushes the body right by
     * menuWidth.
     */
    public void showMenu() {
        smoothScrollTo(-menuWidth);
        setMenuShown(true);
    }

    public void hideMenu() {
        smoothScrollTo(0);
        setMenuShown(false);
    }

    public void hideMenuNoAnimation() {
        // Aborting stops computeScroll from pulling the view back toward an old animation target.
        scroller.abortAnimation();
        scrollTo(0, 0);
        setMenuShown(false);
    }

    /**
     * Turns dragging the menu open and shut with a horizontal swipe on or off.
     */
    public void setActionMoveMenuOpen(boolean enable) {
        actionMoveMenuOpen = enable;
    }

    void clearMenuFocus() {
        View focused = menuList.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    private void setMenuShown(boolean shown) {
        if (menuShown != shown) {
            menuShown = shown;
            if (adapter != null) {
                // The adapter hears only real changes, so repeated hideMenu calls give one
                // callback.
                adapter.onMenuSwitch(shown);
            }
        }
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        int dx = x - getScrollX();
        // Duration scales with distance, a full menu width taking 300 ms: menuWidth 800 from -200
        // to 0 gives 200*300/800 = 75 ms. The max guards against dividing by zero before measure.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 300 / Math.max(menuWidth, 1));
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation ends, which stops the invalidate loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Spec sizes are used whatever the mode; a width of 1080 gives a menuWidth of 864.
        menuWidth = width * 4 / 5;
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menuScroll.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
        shadow.measure(MeasureSpec.makeMeasureSpec(shadowWidth, MeasureSpec.EXACTLY), heightSpec);
        bodyLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        menuScroll.layout(-menuWidth, 0, 0, height);
        shadow.layout(-shadowWidth, 0, 0, height);
        bodyLayout.layout(0, 0, r - l, height);
        // Snapping only when idle keeps relayouts from cutting short an animation or a drag.
        if (scroller.isFinished() && !dragging) {
            scrollTo(menuShown ? -menuWidth : 0, 0);
        }
    }

    private boolean canDrag(float dx, float dy) {
        // Needs a move past the slop, more horizontal than vertical, toward the state change:
        // right to open, left to close. With a slop of 16 and the menu hidden, dx 30 and dy 10
        // passes; dx -30 fails.
        return actionMoveMenuOpen && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                && (menuShown ? dx < 0 : dx > 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // While the menu is shown the body takes no touches; a tap on it closes the menu.
            return menuShown && downX >= menuWidth;
        case MotionEvent.ACTION_MOVE:
            if (canDrag(ev.getX() - downX, ev.getY() - downY)) {
                dragging = true;
                // Resetting lastX here keeps the slop distance from showing up as a jump in the
                // first drag step.
                lastX = ev.getX();
                // Intercepting sends the children a cancel and routes later events to
                // onTouchEvent.
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Claiming the down keeps the rest of the gesture coming here when no child took it.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && canDrag(ev.getX() - downX, ev.getY() - downY)) {
                dragging = true;
                lastX = ev.getX();
            }
            if (dragging) {
                scroller.abortAnimation();
                // A finger moving right lowers the scroll x and opens the menu: scrollX -100,
                // lastX 300 and x 350 give -150, clamped to -menuWidth..0.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(-menuWidth, Math.min(0, x)), 0);
                lastX = ev.getX();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                // Release past half the width opens: menuWidth 800 and scrollX -450, below -400,
                // shows the menu; -300 hides it.
                if (getScrollX() < -menuWidth / 2) {
                    showMenu();
                } else {
                    hideMenu();
                }
            } else if (menuShown && downX >= menuWidth) {
                hideMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
