/*
 * Lays each child out as one full-size page, side by side, and moves between pages by changing
 * this view's horizontal scroll. A touch stays with a child until onInterceptTouchEvent sees a
 * mostly horizontal move beyond the touch slop. From then on, onTouchEvent scrolls with the
 * finger. On release it picks a page by fling speed or by the middle of the view, and animates
 * there through the Scroller that computeScroll steps each frame.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal pager: every child is one screen as large as this view, laid out side by side and
 * flipped by a swipe. Dragging past the first or last screen springs back.
 */
public class Screen extends ViewGroup {

    /**
     * Told when a swipe past the first or last screen springs back to it.
     */
    public interface OnBounceBackListener {
        void onBounceBack(int screen);
    }

    /**
     * Told when the pager starts scrolling to a screen.
     */
    public interface OnScrollToListener {
        void onScrollTo(int screen);
    }

    /**
     * Each listener added is kept and told, with the new and old page, whenever scrollToScreen
     * moves to a different page.
     */
    private final ArrayList<OnScreenChangedListener> onScreenChangedListeners =
            new ArrayList<OnScreenChangedListener>();
    private OnBounceBackListener onBounceBackListener;
    private OnScrollToListener onScrollToListener;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int currentScreen;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set while the finger moves the pages, or when a touch lands during a running scroll;
     * onLayout leaves the scroll alone while it is set.
     */
    private boolean dragging;

    public Screen(Context context) {
        this(context, null);
    }

    public Screen(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void addOnScreenChangedListener(OnScreenChangedListener listener) {
        onScreenChangedListeners.add(listener);
    }

    public void setOnBounceBackListener(OnBounceBackListener listener) {
        onBounceBackListener = listener;
    }

    public void setOnScrollToListener(OnScrollToListener listener) {
        onScrollToListener = listener;
    }

    /**
     * Animates to the page's left edge at one millisecond per pixel, capped at 600. On 720-pixel
     * pages, going from scrollX 100 to page 1 is a dx of 620 and lasts 600 ms; a dx of 50 lasts 50
     * ms.
     */
    private void scrollToScreen(int screen) {
        int oldScreen = currentScreen;
        currentScreen = screen;
        int dx = screen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 600));
        invalidate();
        if (onScrollToListener != null) {
            onScrollToListener.onScrollTo(screen);
        }
        // A spring back to the same page still reaches the scroll-to listener but not the
        // screen-changed ones.
        if (screen != oldScreen) {
            for (OnScreenChangedListener listener : onScreenChangedListeners) {
                listener.onScreenChanged(screen, oldScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits i widths to the right; with 720-pixel pages child 2 spans 1440 to 2160.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // When idle, snaps the scroll to the current page so a size change keeps it aligned.
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            downY = ev.getY();
            // A touch during a running scroll is taken at once, so the user can catch the moving
            // pages.
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - downX);
            // Only a move past the slop that is more horizontal than vertical becomes a page drag;
            // lastX is reset so the drag starts from here without a jump.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                lastX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created lazily because an intercepted drag reaches this method with a move, not a down.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            scroller.abortAnimation();
            downX = lastX = ev.getX();
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float delta = lastX - ev.getX();
            lastX = ev.getX();
            int maxX = Math.max(getChildCount() - 1, 0) * getWidth();
            // Past either end the page follows the finger at half speed.
            if (getScrollX() < 0 || getScrollX() > maxX) {
                delta /= 2;
            }
            dragging = true;
            scrollBy((int) delta, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            dragging = false;
            int last = Math.max(getChildCount() - 1, 0);
            int screen;
            // A positive x velocity means the finger moved right, which shows the previous page; a
            // fling must beat four times the system's minimum fling speed.
            if (velocity > minFlingVelocity * 4) {
                screen = currentScreen - 1;
            } else if (velocity < -minFlingVelocity * 4) {
                screen = currentScreen + 1;
            } else {
                // Otherwise the page holding the view's middle wins: at width 720 and scrollX
                // 1000, (1000 + 360) / 720 gives page 1; the max guards a zero width.
                screen = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
            }
            // Measured before the clamp below, which turns a pick of -1 into 0 and a pick past the
            // end into the last page.
            boolean bounce = getScrollX() < 0 || getScrollX() > last * getWidth();
            screen = Math.max(0, Math.min(last, screen));
            scrollToScreen(screen);
            if (bounce && onBounceBackListener != null) {
                onBounceBackListener.onBounceBack(screen);
            }
            break;
        }
        return true;
    }
}
