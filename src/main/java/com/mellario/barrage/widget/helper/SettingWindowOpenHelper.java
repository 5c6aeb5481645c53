/*
 * Shows the settings window, centred, with the content behind dimmed to 0.3, and sized for the
 * current orientation. Showing it starts MopoService with service_id 3005 and records speed, font
 * size and transparency. Dismissing it starts the service with 3004 and writes one settings log
 * entry if any of those three values changed in between. The back button removes it.
 */
package com.mellario.barrage.widget.helper;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.service.MopoService;
import com.mellario.barrage.widget.SettingsWindow;

public class SettingWindowOpenHelper extends AbsViewOpenHelper {

	@Override
	View createView() {
		return new SettingsWindow(AppConfig.appContext);
	}

	@Override
	WindowManager.LayoutParams getWindowManagerParams() {
		if (windowManagerParams == null) {
			windowManagerParams = new LayoutParams(
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| LayoutParams.FLAG_DIM_BEHIND;
			windowManagerParams.type = LayoutParams.TYPE_PHONE;
			windowManagerParams.gravity = Gravity.CENTER;
			windowManagerParams.format = PixelFormat.TRANSPARENT;
			windowManagerParams.dimAmount = 0.3f;
		}
		// Runs on every call, so the view must already exist. In landscape the width equals
		// screenHeight and the scroll size is (screenHeight, screenHeight / 3), e.g. 1080 gives
		// 1080 and 360. In portrait the width is screenWidth * 5 / 6 by integer division, e.g.
		// 1080 gives 900, with a scroll size of (900, 720).
		if (AppConfig.isLandscape()) {
			((SettingsWindow) view).setSvSize(AppConfig.screenHeight,
					AppConfig.screenHeight / 3);
			windowManagerParams.height = LayoutParams.WRAP_CONTENT;
			windowManagerParams.width = AppConfig.screenHeight;
		} else {
			windowManagerParams.width = AppConfig.screenWidth * 5 / 6;
			((SettingsWindow) view).setSvSize(windowManagerParams.width,
					AppConfig.screenWidth * 2 / 3);
			windowManagerParams.height = LayoutParams.WRAP_CONTENT;
		}
		return windowManagerParams;
	}

	/**
	 * Setting values taken at show time, compared again on dismiss.
	 */
	private int mSpeed;
	private int mFontSize;
	private int mTransparent;

	@Override
	void viewBeforeShow() {
		((SettingsWindow) view).showEvent();
		Intent intent = new Intent(view.getContext(), MopoService.class);
		intent.putExtra("service_id", 3005);
		view.getContext().startService(intent);
		super.viewBeforeShow();
		mSpeed = AppConfig.getSpeed();
		mFontSize = AppConfig.getFontSize();
		mTransparent = AppConfig.getTransparency();
	}

	@Override
	void viewCreated() {
		((SettingsWindow) view)
				.setOnBackClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeView();
					}
				});
	}

	@Override
	void beforeDismiss() {
		((SettingsWindow) view).dismissEvent();
		Intent intent = new Intent(view.getContext(), MopoService.class);
		intent.putExtra("service_id", 3004);
		view.getContext().startService(intent);
		super.beforeDismiss();
		// At most one log entry, however many of the three settings changed.
		if (mSpeed != AppConfig.getSpeed()
				|| mFontSize != AppConfig.getFontSize()
				|| mTransparent != AppConfig.getTransparency()) {
			if (AppConfig.isSelfPackage()) {
				LogReporter.logSettingsAction("弹幕:浮窗:设置");
			} else {
				LogReporter.logSettingsAction("游戏:浮窗:设置");
			}
		}
	}

	@Override
	void outSideTouchHideAction() {
	}

	@Override
	boolean isOutSideTouchHideView() {
		return true;
	}

}
