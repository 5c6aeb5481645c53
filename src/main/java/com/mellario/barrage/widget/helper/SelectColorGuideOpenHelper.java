/*
 * Shows the colour-selection guide image in a dimmed wrap-content window near the bottom-left
 * corner. Dismissing it clears AppConfig's chat guide flag, and touches outside it may hide it.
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

public class SelectColorGuideOpenHelper extends AbsViewOpenHelper {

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
			// Takes effect only because FLAG_DIM_BEHIND is set above.
			windowManagerParams.dimAmount = 0.7f;
			windowManagerParams.type = LayoutParams.TYPE_PHONE;
			// With LEFT|BOTTOM gravity, x sits 10dp from the left edge and y raises the image 60dp
			// above the bottom edge.
			windowManagerParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			windowManagerParams.width = LayoutParams.WRAP_CONTENT;
			windowManagerParams.height = LayoutParams.WRAP_CONTENT;
			windowManagerParams.x = DensityUnits.dip.toPx(10f);
			windowManagerParams.y = DensityUnits.dip.toPx(60f);
			windowManagerParams.format = PixelFormat.TRANSPARENT;
		}
		return windowManagerParams;
	}

	@Override
	void viewCreated() {
		((ImageView) view).setBackgroundResource(R.drawable.guide_select_color);
	}

	@Override
	void viewBeforeShow() {
		super.viewBeforeShow();
	}

	@Override
	void beforeDismiss() {
		super.beforeDismiss();
		if (AppConfig.isNeedGuideChat()) {
			AppConfig.setNeedGuideChat(false);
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
