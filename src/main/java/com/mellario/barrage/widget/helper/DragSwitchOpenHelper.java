/*
 * Hosts the DragSwitch panel that DeskIconOpenHelper toggles and positions, in a wrap-content
 * window without dimming. The panel's own button closes it, and an outside touch hides it and logs
 * action 5. The windows the panel opens are queried and closed through this helper.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.widget.DragSwitch;

public class DragSwitchOpenHelper extends AbsViewOpenHelper {

	@Override
	View createView() {
		return new DragSwitch(AppConfig.appContext);
	}

	@Override
	WindowManager.LayoutParams getWindowManagerParams() {
		if (windowManagerParams == null) {
			windowManagerParams = new LayoutParams(
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			windowManagerParams.type = LayoutParams.TYPE_PHONE;

			// These are only defaults; DeskIconOpenHelper overwrites gravity, x and y after each
			// show to place the panel beside the icon.
			windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
			windowManagerParams.width = LayoutParams.WRAP_CONTENT;
			windowManagerParams.height = LayoutParams.WRAP_CONTENT;
			windowManagerParams.format = PixelFormat.TRANSPARENT;
		}
		return windowManagerParams;
	}

	@Override
	void viewCreated() {
		((DragSwitch) view).setOnButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeView();
			}
		});
	}

	public void removeAllSonViews() {
		// Guarded so DeskIconOpenHelper can call it before the panel view has ever been created.
		if (view != null) {
			((DragSwitch) view).removeAllSonViews();
		}
	}

	public void checkActivityIcons() {
		((DragSwitch) view).checkActivityButton();
	}

	@Override
	void viewBeforeShow() {
		((DragSwitch) view).checkActivityButton();
		super.viewBeforeShow();
	}

	public boolean isAnySonViewShowing() {
		if (view != null) {
			return ((DragSwitch) view).isAnySonViewShowing();
		}
		return false;
	}

	@Override
	void outSideTouchHideAction() {
		super.outSideTouchHideAction();
		if (AppConfig.isSelfPackage()) {
			LogReporter.logFloatWindowAction("弹幕:浮窗", 5);
		} else {
			LogReporter.logFloatWindowAction("游戏:浮窗", 5);
		}
	}

	@Override
	void beforeDismiss() {
		super.beforeDismiss();
	}

	@Override
	boolean isOutSideTouchHideView() {
		return true;
	}

}
