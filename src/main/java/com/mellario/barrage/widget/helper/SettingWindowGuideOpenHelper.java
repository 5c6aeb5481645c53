/*
 * Shows the settings-button guide image in a wrap-content window without dimming, anchored to the
 * top-left. Its position comes from the screen size that DeskIconOpenHelper caches in AppConfig.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

/**
 * One of the three guides DeskIconOpenHelper shows with the panel. Dismissing any of the three
 * clears the drag-switch guide flag, which stops all three next time.
 */
public class SettingWindowGuideOpenHelper extends AbsViewOpenHelper {

	@Override
	View createView() {
		return new ImageView(AppConfig.appContext);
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
			windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
			windowManagerParams.width = LayoutParams.WRAP_CONTENT;
			windowManagerParams.height = LayoutParams.WRAP_CONTENT;
			// Computed only on the first call, so the orientation at that moment fixes the spot.
			// In landscape x = screenWidth / 4, e.g. 1920 / 4 = 480; in portrait x is 20dp. Both
			// put y 60dp below mid-height, e.g. 540 plus 60dp in px.
			if (AppConfig.isLandscape()) {
				windowManagerParams.x = AppConfig.screenWidth / 4 ;
				windowManagerParams.y = AppConfig.screenHeight / 2
						+ DensityUnits.dip.toPx(60f);
			} else {
				windowManagerParams.x = DensityUnits.dip.toPx(20f);
				windowManagerParams.y = AppConfig.screenHeight / 2
						+ DensityUnits.dip.toPx(60f);
			}
			windowManagerParams.format = PixelFormat.TRANSPARENT;
		}
		return windowManagerParams;
	}

	@Override
	void viewCreated() {
		((ImageView) view).setBackgroundResource(R.drawable.guide_setting);
	}

	@Override
	void viewBeforeShow() {
		super.viewBeforeShow();
	}

	@Override
	void beforeDismiss() {
		super.beforeDismiss();
		// Clearing this flag stops DeskIconOpenHelper from raising the panel guides on later
		// opens.
		if (AppConfig.isNeedGuideDragswitch()) {
			AppConfig.setNeedGuideDragswitch(false);
		}
	}

	@Override
	void outSideTouchHideAction() {
		super.outSideTouchHideAction();
	}

	@Override
	boolean isOutSideTouchHideView() {
		return true;
	}

}
