package com.mellario.barrage.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.LoginEvent;
import com.mellario.barrage.event.MessageEvent;
import com.mellario.barrage.widget.helper.DanmuViewOpenHelper;

import de.greenrobot.event.c;

import master.flame.danmaku.b.a.a.a_2;
import master.flame.danmaku.b.b.b;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

/**
 * Surface view that adds one danmaku item for each MessageEvent it handles.
 */
public class MyDanmuView extends DanmakuSurfaceView {

	a_2 danmakuContext = new a_2();

	public MyDanmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDanmuView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		// Paired with the call in onDetachedFromWindow. registerEvent and disMissEvent make the
		// same kind of calls by hand.
		super.onAttachedToWindow();
		c.a().a(this, MessageEvent.class,
                new Class[]{LoginEvent.class});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		c.a().b(this);
	}
	
	DanmuViewOpenHelper danmuViewOpenHelper = null;
	public void setOpenHelper(DanmuViewOpenHelper helper){
		danmuViewOpenHelper = helper;
	}
	
	
    @Override
	protected void onConfigurationChanged(Configuration newConfig) {
    	// The longer side becomes the width in landscape. For example, 1080x1920 becomes width
    	// 1920, height 1080. The values are updated before updateWindowManagerParams so it reads
    	// the new ones.
    	int width = Math.max(AppConfig.screenWidth, AppConfig.screenHeight);
    	int height = Math.min(AppConfig.screenWidth, AppConfig.screenHeight);
    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
    		AppConfig.screenWidth = width;
    		AppConfig.screenHeight = height;
    	} else {
    		AppConfig.screenWidth = height;
    		AppConfig.screenHeight = width;
    	}
    	if(danmuViewOpenHelper!=null){
    		danmuViewOpenHelper.updateWindowManagerParams();
    	}
		super.onConfigurationChanged(newConfig);
	}

	public void disMissEvent() {
        c.a().b(this);
    }
	
	public void registerEvent(){
		 c.a().a(this);
	}
	
	public void onEventPostThread(MessageEvent event) {
		// A message-less event adds nothing.
		if(event.message!=null){
	        master.flame.danmaku.b.a.c danmaku = b.a(1, danmakuContext);
	        if(danmaku==null){
	        	Log.e("hdt", "MyDanmuView:新建的弹幕对象为空！！！！");
	        }
	        b.a(danmaku, event.message.content);
	        if(event.message.isSelf){//自己的弹幕
	        	danmaku.m = 1;
	        }
	        danmaku.l = 5;
	        danmaku.j = 25;
	        danmaku.e = event.message.color;
	        danmaku.h = 0xff888888;
	        // The sender's nickname is put in front with a full-width colon, for example
	        // "nick：hello".
	        danmaku.c = event.message.sender.nickName + "："
	                + danmaku.c;
	        danmaku.c = danmaku.c;
	        danmaku.b_3 = getCurrentTime();
	        this.addDanmaku(danmaku);
		}
    }

    public void onEventPostThread(LoginEvent event) {
        // 登录事件无需处理
    }
	
    public void showEvent() {
        Log.i("hdt", "弹幕控件出现");
    }
}
