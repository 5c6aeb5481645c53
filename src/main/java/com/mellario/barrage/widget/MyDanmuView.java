/*
 * A danmaku surface view that turns each MessageEvent from EventBus into a right-to-left scrolling
 * comment. It subscribes while attached to a window, and callers can subscribe or unsubscribe by
 * hand through registerEvent and dismissEvent. On rotation it rewrites AppConfig's screen size to
 * match the new orientation. It then asks its DanmuViewOpenHelper, if one is set, to update its
 * window parameters.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.LoginEvent;
import com.mellario.barrage.event.MessageEvent;
import com.mellario.barrage.widget.helper.DanmuViewOpenHelper;

import de.greenrobot.event.EventBus;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class MyDanmuView extends DanmakuSurfaceView {

	/**
	 * One displayer shared by every danmaku created in onEvent.
	 */
	AndroidDisplayer displayer = new AndroidDisplayer();

	public MyDanmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDanmuView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		// Paired with the call in onDetachedFromWindow. registerEvent and dismissEvent make the
		// same kind of calls by hand.
		super.onAttachedToWindow();
		EventBus.getDefault().register(this, MessageEvent.class,
                new Class[]{LoginEvent.class});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
	
	DanmuViewOpenHelper danmuViewOpenHelper = null;
	public void setOpenHelper(DanmuViewOpenHelper helper){
		danmuViewOpenHelper = helper;
	}
	
	
    @Override
	protected void onConfigurationChanged(Configuration newConfig) {
    	// The larger side becomes the landscape width. With a stored size of 720 by 1280,
    	// landscape stores 1280 by 720 and portrait stores 720 by 1280.
    	int width = Math.max(AppConfig.screenWidth, AppConfig.screenHeight);
    	int height = Math.min(AppConfig.screenWidth, AppConfig.screenHeight);
    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
    		AppConfig.screenWidth = width;
    		AppConfig.screenHeight = height;
    	} else {
    		AppConfig.screenWidth = height;
    		AppConfig.screenHeight = width;
    	}
    	// Runs after AppConfig holds the new sizes.
    	if(danmuViewOpenHelper!=null){
    		danmuViewOpenHelper.updateWindowManagerParams();
    	}
		super.onConfigurationChanged(newConfig);
	}

	public void dismissEvent() {
        EventBus.getDefault().unregister(this);
    }
	
	public void registerEvent(){
		// Already registered while attached; EventBus refuses a second registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	public void onEvent(MessageEvent event) {
		// Events without a message are ignored.
		if(event.message!=null){
	        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, displayer);
	        if(danmaku==null){
	        	Log.e("hdt", "MyDanmuView:新建的弹幕对象为空！！！！");
	        	return;
	        }
	        DanmakuFactory.fillText(danmaku, event.message.text);
	        if(event.message.self){//自己的弹幕
	        	// The sender's own comments get priority 1. Others keep the default.
	        	danmaku.priority = 1;
	        }
	        danmaku.padding = 5;
	        danmaku.textSize = 25;
	        danmaku.textColor = event.message.style;
	        danmaku.textShadowColor = 0xff888888;
	        // The sender's name and a full-width colon go before the text, so sender N with text
	        // "hi" shows "N：hi".
	        danmaku.text = event.message.sender.name + "："
	                + danmaku.text;
	        // Stamped with the view's current time, so the comment plays at once.
	        danmaku.time = getCurrentTime();
	        this.addDanmaku(danmaku);
		}
    }

    public void onEvent(LoginEvent event) {
        // 登录事件无需处理
    }
	
    public void showEvent() {
        Log.i("hdt", "弹幕控件出现");
    }
}
