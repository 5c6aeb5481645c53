/*
 * Manages one floating view added through the app-wide window manager. showView creates the view
 * once, optionally attaches a listener that removes it on touches outside the window, and then
 * adds it unless it is already added. removeView and outside touches both remove it between the
 * beforeDismiss and afterDismiss hooks. Subclasses supply the view, its LayoutParams and the
 * outside-touch choice, and may override the empty hooks. isShow records whether this helper has
 * added the view, while getIsShowing asks the view itself.
 */
package com.mellario.barrage.widget.helper;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.BarrageApplication;

public abstract class AbsViewOpenHelper {
    /**
     * Created on the first showView and reused across every later show and hide.
     */
    View view = null;
    LayoutParams windowManagerParams = null;
    /**
     * Prevents adding the same view to the window manager twice.
     */
    boolean isShow = false;

    public boolean getIsShowing() {
        return view == null ? false : view.isShown();
    }
    
    void beforeDismiss(){
        
    }
    void afterDismiss(){
        
    }

    abstract View createView();

    abstract LayoutParams getWindowManagerParams();
    
    void viewCreated() {
        
    }
    
    void viewBeforeShow() {
        
    }

    void repeatShowEvent(){
        
    }
    /**
     * Does nothing unless the view is currently shown.
     */
    public void removeView() {
        if (getIsShowing()) {
        	beforeDismiss();
            BarrageApplication.wm.removeView(view);
            isShow = false;
            afterDismiss();
        }
    }

    public void showView() {
        if (view == null) {
            view = createView();
            if (isOutSideTouchHideView()) {
                // ACTION_OUTSIDE only arrives when the params include FLAG_WATCH_OUTSIDE_TOUCH;
                // returning false leaves the touch unconsumed.
                view.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {// 触摸发生在窗口外部时隐藏
                            if (view.isShown()) {
                                beforeDismiss();
                                BarrageApplication.wm.removeView(v);
                                isShow = false;
                                outSideTouchHideAction();
                                afterDismiss();
                            }
                        }
                        return false;
                    }
                });
            }
            viewCreated();
        }

        // A second showView while the view is added calls repeatShowEvent instead of adding it
        // again.
        if (!isShow) {
        	viewBeforeShow();
            BarrageApplication.wm.addView(view, getWindowManagerParams());
            isShow = true;
        }else {
            repeatShowEvent();
        }
    }

    void outSideTouchHideAction(){
        
    }

	/**
	 * The view must already be attached to the window manager.
	 */
	public void upDateLayoutParams(LayoutParams layoutParams) {
		BarrageApplication.wm.updateViewLayout(view, layoutParams);
	}
	/**
     * @return true   触摸窗口外部时隐藏view；
     * 			false 不处理窗口外部的触摸
     */
	abstract boolean isOutSideTouchHideView();
}
