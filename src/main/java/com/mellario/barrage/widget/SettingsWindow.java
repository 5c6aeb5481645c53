/*
 * Builds a floating settings panel by inflating a layout, placing a SettingFragment inside its
 * scroll view, and preparing an empty danmaku preview surface. A switch button flips AppConfig's
 * danmu flag, updating the preview, the icon and the notification. Attaching posts a shown event,
 * subscribes to DanmuSwitchEvent so the icon follows switches made elsewhere, and shows the
 * preview after a delay. Detaching unsubscribes and sends MopoService a command that depends on
 * the flag. The back key and the back button both forward to the listener passed to
 * setOnBackClickListener.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.DanmuSwitchEvent;
import com.mellario.barrage.event.SettingViewShowEvent;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.notification.NotificationHelper;
import com.mellario.barrage.service.MopoService;
import com.mellario.barrage.ui.SettingFragment;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class SettingsWindow extends LinearLayout{
	/**
	 * 设置界面
	 */

	ScrollView scrollView;
	/**
	 * May be null; both back paths check it, so until setOnBackClickListener is called a back
	 * press only does the normal dispatch.
	 */
	View.OnClickListener backClick;
	DanmakuSurfaceView sv_demo;
	final ImageView btn_switch;

	public SettingsWindow(Context context){
		super(context);

		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.setting_window_layout, null);
		scrollView = (ScrollView)root.findViewById(R.id.scrollview);
		SettingFragment settingFragment = new SettingFragment(context);
		scrollView.addView(settingFragment);
		sv_demo = (DanmakuSurfaceView) root.findViewById(R.id.sv_demo);
		initDanmakuSurfaceView(sv_demo);
		addView(root);


		btn_switch = (ImageView) settingFragment.findViewById(R.id.btn_switch);
		// While danmu is on the icon is btn_close and a tap turns it off; while off it is
		// btn_open.
		if (AppConfig.isOpenDanmu())
			btn_switch.setImageResource(R.drawable.btn_close);
		else
			btn_switch.setImageResource(R.drawable.btn_open);
		btn_switch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preview, the icon and the stored flag change together, and the notification
				// is refreshed only after the flag is stored.
				if (AppConfig.isOpenDanmu()) {
					if (sv_demo != null)
						sv_demo.hide();
					LogReporter.logSwitch("浮窗:设置:弹幕开关", 0, "BARRAGE_SWITCHER");
					btn_switch.setImageResource(R.drawable.btn_open);
					AppConfig.setOpenDanmu(false);
				} else {
					if (sv_demo != null)
						sv_demo.show();
					LogReporter.logSwitch("浮窗:设置:弹幕开关", 1, "BARRAGE_SWITCHER");
					btn_switch.setImageResource(R.drawable.btn_close);
					AppConfig.setOpenDanmu(true);
				}
				NotificationHelper.showNotification(getContext());
			}
		});


		View btn_back = root.findViewById(R.id.btn_back);
		// backClickListener is a field initializer, so it is already set when the constructor body
		// runs.
		btn_back.setOnClickListener(backClickListener);
	}


	private void initDanmakuSurfaceView(final DanmakuSurfaceView danmakuView) {
		AndroidDisplayer renderer = new AndroidDisplayer();
		// parse returns an empty Danmakus, so the preview surface starts with no items of its own.
		BaseDanmakuParser parser = new BaseDanmakuParser(){
			@Override
			protected IDanmakus parse() {

				return new Danmakus();
			}
		};

		parser.setDisplayer(renderer);

		danmakuView.setCallback(new DrawHandler.Callback() {
			@Override
			public void updateTimer(DanmakuTimer timer) {
			}

			@Override
			public void prepared() {
				// Playback starts only after prepare has finished, through this callback rather
				// than straight after the prepare call.
				danmakuView.start();
			}
		});
		danmakuView.prepare(parser);
		danmakuView.showFPS(false);
		danmakuView.enableDanmakuDrawingCache(true);
	}


	public void dismissEvent(){
		if (sv_demo != null)
			sv_demo.hide();
		// Pairs with the true event posted on attach; this method does not unregister from
		// EventBus, which happens only on detach.
		EventBus.getDefault().post(new SettingViewShowEvent(false));
	}
	public void showEvent(){

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the up event of a back press runs the listener, so one press acts once.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			if(backClick != null){
				backClick.onClick(this);
			}
		}
		return super.dispatchKeyEvent(event);
	}


	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(backClick != null){
				backClick.onClick(view);
			}
		}
	};


	public void setOnBackClickListener(View.OnClickListener click){
		this.backClick = click;
	}

	protected void onAttachedToWindow() {
		Log.i("hdt", "设置弹幕onAttachedToWindow");
		EventBus.getDefault().post(new SettingViewShowEvent(true));
		EventBus.getDefault().register(this, DanmuSwitchEvent.class);
		// Re-read on every attach, since the flag can change while the panel is detached.
		if (AppConfig.isOpenDanmu())
			btn_switch.setImageResource(R.drawable.btn_close);
		else
			btn_switch.setImageResource(R.drawable.btn_open);
		if (AppConfig.isOpenDanmu()) {
            // The preview is shown after 1000 ms, while the hide branch acts at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sv_demo != null)
                        sv_demo.show();
                }
            }, 1000);
		} else {
			if (sv_demo != null)
				sv_demo.hide();
		}

		super.onAttachedToWindow();
	}


	protected void onDetachedFromWindow() {
		Log.i("hdt", "设置弹幕onDetachedFromWindow");

		// Uses the same event class as the register call in onAttachedToWindow, so each attach and
		// detach stay paired.
		EventBus.getDefault().unregister(this, DanmuSwitchEvent.class);
		// The intent carries service_id 3002 while danmu is on and 3003 while it is off.
		Intent intent = new Intent(getContext(), MopoService.class);
        // service command depends on whether the barrage is switched on
        if (AppConfig.isOpenDanmu())
            intent.putExtra("service_id", 3002);
        else
            intent.putExtra("service_id", 3003);
		getContext().startService(intent);

		super.onDetachedFromWindow();
	}

	/**
	 * EventBus calls this on the main thread while the panel is attached; it only updates the icon
	 * and leaves AppConfig and the preview unchanged.
	 */
	public void onEventMainThread(DanmuSwitchEvent event) {

		if (event.enabled) {
			btn_switch.setImageResource(R.drawable.btn_close);
		} else {
			btn_switch.setImageResource(R.drawable.btn_open);
		}

	}

	/**
	 * Replaces the preview's layout params with a fixed width and height, and does nothing if
	 * sv_demo is null.
	 */
	public void setSvSize(int width, int height) {
		if (sv_demo != null)
			sv_demo.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}
}
