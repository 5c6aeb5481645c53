/*
 * Shows a one-off guide image for the floating desk icon in a dimmed, wrap-content window pinned
 * to the right edge and centred vertically. DeskIconOpenHelper creates it and calls showView only
 * while the desk-icon guide flag is set, and dismissing the guide clears that flag, so it is not
 * offered again. Touches outside the window may hide it.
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

public class DeskIconGuideOpenHelper extends AbsViewOpenHelper {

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
					| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| LayoutParams.FLAG_DIM_BEHIND;
			windowManagerParams.type = LayoutParams.TYPE_PHONE;
			windowManagerParams.dimAmount = 0.7f;
			windowManagerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			windowManagerParams.width = LayoutParams.WRAP_CONTENT;
			windowManagerParams.height = LayoutParams.WRAP_CONTENT;
			// With RIGHT gravity, x counts inward from the right screen edge, so the image sits
			// 24dp left of it.
			windowManagerParams.x = DensityUnits.dip.toPx(24f);
			windowManagerParams.format = PixelFormat.TRANSPARENT;
		}
		return windowManagerParams;
	}

	@Override
	void viewCreated() {
		((ImageView) view).setBackgroundResource(R.drawable.guide_desk_icon);
	}

	@Override
	void viewBeforeShow() {
		super.viewBeforeShow();
	}

	@Override
	void beforeDismiss() {
		super.beforeDismiss();
		if (AppConfig.isNeedGuideDeskicon()) {
			AppConfig.setNeedGuideDeskicon(false);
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
