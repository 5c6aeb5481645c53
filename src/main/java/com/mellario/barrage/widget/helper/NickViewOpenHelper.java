/*
 * Shows the nickname form in a full-screen window with the content behind dimmed to 0.4 and the
 * form centred. A successful save and the close button both remove the window.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.widget.CreateNickNameView;
import com.mellario.barrage.widget.CreateNickNameView.OnSaveNickSuccess;

public class NickViewOpenHelper extends AbsViewOpenHelper {

	@Override
	View createView() {
		return new CreateNickNameView(AppConfig.appContext);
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
			windowManagerParams.dimAmount = 0.4f;
			windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowManagerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input fields
			// stay visible.
			windowManagerParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		}
		return windowManagerParams;
	}

	@Override
	void viewCreated() {
		((CreateNickNameView) view)
				.setOnSaveNickSuccess(new OnSaveNickSuccess() {

					@Override
					public void onSuccess() {
						Log.i("hdt", "保存昵称成功");
						// 保存成功的实现
						removeView();
					}
				});
		((CreateNickNameView) view).setOnCloseClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭界面的实现
				removeView();
			}
		});
	}

	/**
	 * Empty and without super, so the base class handling for this hook and for outside touches
	 * below does not run for this window.
	 */
	@Override
	void viewBeforeShow() {
	}

	@Override
	void outSideTouchHideAction() {
	}

	@Override
	boolean isOutSideTouchHideView() {
		return true;
	}

}
