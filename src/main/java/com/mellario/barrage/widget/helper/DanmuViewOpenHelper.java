/*
 * Shows a MyDanmuView as a floating layer across the top half of the screen that neither takes
 * focus nor receives touches. The view is created once with an empty danmaku parser and starts
 * drawing when its prepared callback fires. showEvent and show run before each add, dismissEvent
 * and hide before each removal, and DanmuFloatViewShowEvent(false) is posted after the removal.
 * danmuShow and danmuHide pause and resume drawing without removing the window.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.DanmuFloatViewShowEvent;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.barrage.widget.MyDanmuView;

import de.greenrobot.event.EventBus;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmuViewOpenHelper extends AbsViewOpenHelper{

	/**
	 * The view is notified and hidden before the window manager removes it.
	 */
	@Override
    void beforeDismiss() {
		((MyDanmuView)view).dismissEvent();
    	((MyDanmuView)view).hide();
		super.beforeDismiss();
	}

	@Override
	void afterDismiss() {
		// Posted after removal, so subscribers see the window already gone.
		EventBus.getDefault().post(new DanmuFloatViewShowEvent(false));
	}
	
	@Override
	View createView() {
		return new MyDanmuView(AppConfig.appContext);
	}
	@Override
    LayoutParams getWindowManagerParams() {
        // The first call also refreshes AppConfig.screenWidth and screenHeight from the display
        // metrics.
        if (windowManagerParams==null) {
            windowManagerParams = new LayoutParams();
            windowManagerParams.type = LayoutParams.TYPE_PHONE;
            windowManagerParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touchable, so touches pass through to whatever lies
            // underneath.
            windowManagerParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_TOUCHABLE;
            windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
            
            DisplayMetrics dm = AppUtils.getDisplayMetrics();
            AppConfig.screenWidth  = dm.widthPixels;
            AppConfig.screenHeight = dm.heightPixels;
            
        }
        // Resized on every call: e.g. screen height 1920 at density 3 gives height 960 and y 180.
        windowManagerParams.width = LayoutParams.MATCH_PARENT;
        windowManagerParams.height = AppConfig.screenHeight/2;
        windowManagerParams.y = DensityUnits.dip.toPx(60);
        return windowManagerParams;
    }
	
	/**
	 * Only acts while the view is shown, and uses whatever screen height AppConfig holds at that
	 * moment.
	 */
	public void updateWindowManagerParams() {
		if (view.isShown()) {
			BarrageApplication.wm.updateViewLayout(view, getWindowManagerParams());
		}
	}
    
    @Override
    void viewCreated() {
        super.viewCreated();
        
          AndroidDisplayer disp= new AndroidDisplayer();
          
          BaseDanmakuParser parser = new BaseDanmakuParser() {
    		@Override
    		protected IDanmakus parse() {
    			// The parser starts the view with an empty danmaku set.
    			return  new Danmakus();
    		}
    	}; 
          parser.setDisplayer(disp);    
          
    	final MyDanmuView view = (MyDanmuView) this.view;
        view.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            // start is delayed until the view reports that it is prepared.
            @Override
            public void prepared() {
                view.start();
            }

        });
		view.prepare(parser);
		view.showFPS(false);
		view.enableDanmakuDrawingCache(false);
		// Gives the view a reference back to this helper.
		view.setOpenHelper(this);
    }
	
	/**
	 * Resumes drawing from the view's current time.
	 */
	public void danmuShow(){
		((MyDanmuView) view).showAndResumeDrawTask(((MyDanmuView) view).getCurrentTime());
	}
	public void danmuHide(){
		((MyDanmuView) view).hideAndPauseDrawTask();
	}
	
	@Override
	void viewBeforeShow() {
		super.viewBeforeShow();
		((MyDanmuView) view).showEvent();
		((MyDanmuView) view).show();
	}

	/**
	 * No outside-touch listener is attached; the window is not touchable anyway.
	 */
	@Override
    boolean isOutSideTouchHideView() {
        return false;
    }

}
