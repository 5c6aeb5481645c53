/*
 * Drives the floating desk icon and every window opened from it. The icon starts at the right
 * side, halfway down the screen plus 48dp. Clicking it toggles a DragSwitch panel placed beside
 * the icon, and that first open may also raise three panel guides. This helper owns the panel and
 * guide helpers in its fields, creating them lazily, and beforeDismiss closes them all before the
 * icon's own dismiss event. Building the window params also caches the screen size in AppConfig,
 * and other helpers read it for their placement.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.barrage.widget.DeskIcon;
import com.mellario.opensky.barrage.R;

public class DeskIconOpenHelper extends AbsViewOpenHelper {

	@Override
	View createView() {
		// getWindowManagerParams runs before the DeskIcon exists, so the icon is handed the same
		// params object that this helper caches and later updates.
		return new DeskIcon(AppConfig.appContext, getWindowManagerParams());
	}

	// 用于测量最适合的展示icon长宽
	int DP42 = DensityUnits.dip.toPx(42f);
	int DP14 = DensityUnits.dip.toPx(14f);

	@Override
	WindowManager.LayoutParams getWindowManagerParams() {
		if (windowManagerParams == null) {
			windowManagerParams = new WindowManager.LayoutParams();
			// 类型;系统提示型窗口，一般都在应用程序窗口之上.
			windowManagerParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			// 设置背景图片格式.
			windowManagerParams.format = PixelFormat.RGBA_8888;
			// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
			windowManagerParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| LayoutParams.FLAG_KEEP_SCREEN_ON;

			windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
			// 设置悬浮框宽高.
			windowManagerParams.width = DP42;
			windowManagerParams.height = DP42;

			// The screen size is read only on the first call and kept in AppConfig;
			// SettingWindowOpenHelper and SettingWindowGuideOpenHelper size and place themselves
			// from these values.
			DisplayMetrics dm = AppUtils.getDisplayMetrics();
			AppConfig.screenWidth = dm.widthPixels;
			AppConfig.screenHeight = dm.heightPixels;
		}
		// Set on every call, so each call puts the icon back at the right side at screenHeight / 2
		// + 48dp; e.g. a height of 1920 with 48dp = 144px gives y = 1104.
		windowManagerParams.x = AppConfig.screenWidth;
		windowManagerParams.y = (AppConfig.screenHeight / 2 + DensityUnits.dip
				.toPx(48f));
		return windowManagerParams;
	}

	@Override
	void viewCreated() {
		((DeskIcon) view).setOpenHelper(this);
		((DeskIcon) view).setImageResource(R.drawable.float_icon);
		((DeskIcon) view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == dragSwitchOpenHelper) {
					// Created once and then kept; the override lets the icon be dragged sideways
					// again whenever the panel's beforeDismiss runs.
					dragSwitchOpenHelper = new DragSwitchOpenHelper() {
						@Override
						void beforeDismiss() {
							super.beforeDismiss();
							((DeskIcon) DeskIconOpenHelper.this.view).setActionXMove(true);
						}
					};
				}
				// Three cases: an open panel closes along with its guides and logs code 1; a
				// closed panel whose opened windows still show closes only those windows;
				// otherwise the panel opens and logs code 0.
				if (dragSwitchOpenHelper.isShow) {
					dragSwitchOpenHelper.removeView();
					((DeskIcon) view).setActionXMove(true);
					removePanelGuides();
					
					if (AppConfig.isSelfPackage()) {
						LogReporter.logFloatWindowAction("弹幕:浮窗", 1);
					} else {
						LogReporter.logFloatWindowAction("游戏:浮窗", 1);
					}
				} else {
					if (dragSwitchOpenHelper.isAnySonViewShowing()) {
						dragSwitchOpenHelper.removeAllSonViews();
					} else {
						dragSwitchOpenHelper.showView();
						((DeskIcon) view).setActionXMove(false);
						WindowManager.LayoutParams layoutParams = dragSwitchOpenHelper
								.getWindowManagerParams();
						// In portrait the panel is lifted 2 * DP14 above the icon's y; e.g. icon y
						// 1104 with DP14 = 42 gives 1020. Landscape keeps the same y.
						if (AppConfig.isLandscape()) {
							layoutParams.y = ((WindowManager.LayoutParams) v
									.getLayoutParams()).y;
						} else {
							layoutParams.y = ((WindowManager.LayoutParams) v
									.getLayoutParams()).y - 2 * DP14;
						}

						// An icon in the right half (e.g. x 1000 on a screen 1080 wide, past 540)
						// anchors the panel to the right edge; either way x = DP42 + 6 keeps it
						// one icon width plus 6px from that edge, clear of the icon.
						if (((WindowManager.LayoutParams) v
								.getLayoutParams()).x > AppConfig.screenWidth / 2) {
							layoutParams.x = DP42 + 6;
							layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
						} else {
							layoutParams.x = DP42 + 6;
							layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
						}
						dragSwitchOpenHelper.upDateLayoutParams(layoutParams);
						view.requestFocus(View.FOCUS_LEFT);
						// Opening the panel ends the desk-icon guide; nulling the field lets
						// viewCreated show a new one while the flag stays set.
						if (deskIconGuideOpenHelper != null) {
							deskIconGuideOpenHelper.removeView();
							deskIconGuideOpenHelper = null;
						}
						// All three panel guides are shown together; dismissing any of them
						// clears this flag.
						if (AppConfig.isNeedGuideDragswitch()) {
							chatRoomGuideOpenHelper = new ChatRoomGuideOpenHelper();
							if (chatRoomGuideOpenHelper != null) {
								chatRoomGuideOpenHelper.showView();
							}
							settingWindowGuideOpenHelper = new SettingWindowGuideOpenHelper();
							if (settingWindowGuideOpenHelper != null) {
								settingWindowGuideOpenHelper.showView();
							}
							danmuInputGuideOpenHelper = new DanmuInputGuideOpenHelper();
							if (danmuInputGuideOpenHelper != null) {
								danmuInputGuideOpenHelper.showView();
							}
						}
						
						if(AppConfig.isSelfPackage()){
							LogReporter.logFloatWindowAction("弹幕:浮窗", 0);
						}else{
							LogReporter.logFloatWindowAction("游戏:浮窗", 0);
						}
					}
				}
			}
		});
		// The guide is offered only when the app context's package differs from
		// AppConfig.selfPackage and no guide helper is held yet.
		if (AppConfig.isNeedGuideDeskicon()
				&& !AppConfig.appContext.getPackageName().equals(
						AppConfig.selfPackage)
				&& deskIconGuideOpenHelper == null) {
			deskIconGuideOpenHelper = new DeskIconGuideOpenHelper();
			deskIconGuideOpenHelper.showView();
		}
	}

	@Override
	void viewBeforeShow() {
		((DeskIcon) view).showEvent();
		((DeskIcon) view).setActionXMove(true);
		super.viewBeforeShow();
	}

	DragSwitchOpenHelper dragSwitchOpenHelper;
	DeskIconGuideOpenHelper deskIconGuideOpenHelper;
	ChatRoomGuideOpenHelper chatRoomGuideOpenHelper;
	SettingWindowGuideOpenHelper settingWindowGuideOpenHelper;
	DanmuInputGuideOpenHelper danmuInputGuideOpenHelper;

	@Override
	void beforeDismiss() {
		// Windows opened from the panel are closed before the panel itself.
		if (dragSwitchOpenHelper != null) {
			dragSwitchOpenHelper.removeAllSonViews();
			dragSwitchOpenHelper.removeView();
		}
		if (deskIconGuideOpenHelper != null) {
			deskIconGuideOpenHelper.removeView();
		}
		removePanelGuides();
		((DeskIcon) view).dismissEvent();
	}

	/** Closes the three guides that the first panel opened, where they are shown. */
	private void removePanelGuides() {
		if (chatRoomGuideOpenHelper != null) {
			chatRoomGuideOpenHelper.removeView();
		}
		if (settingWindowGuideOpenHelper != null) {
			settingWindowGuideOpenHelper.removeView();
		}
		if (danmuInputGuideOpenHelper != null) {
			danmuInputGuideOpenHelper.removeView();
		}
	}

	@Override
	boolean isOutSideTouchHideView() {
		return false;
	}

	public void updateWindowManagerParams() {
		BarrageApplication.wm.updateViewLayout(view, getWindowManagerParams());
	}

	/**
	 * Requires the panel helper to exist. In landscape y is moved up by 2 * DP14; in portrait by
	 * 3.8 * DP14, cut to int; e.g. y 1104 with DP14 = 42 gives 944.4, stored as 944.
	 */
	public void updateDragSwitchLayoutY(int y) {
		WindowManager.LayoutParams layoutParams = dragSwitchOpenHelper
				.getWindowManagerParams();
		if (AppConfig.isLandscape()) {
			layoutParams.y = y - 2 * DP14;
		} else {
			layoutParams.y = (int) (y - 3.8 * DP14);
		}
		dragSwitchOpenHelper.upDateLayoutParams(layoutParams);
	}

	@Override
	void repeatShowEvent() {
		((DeskIcon) view).reSetNotifySwitchRoom(false);
	}
	
	public void checkDragSwitchActivity(){
		if(dragSwitchOpenHelper != null){
			dragSwitchOpenHelper.checkActivityIcons();
		}
	}

	/**
	 * Closes the windows opened from the panel's buttons; the panel may not exist yet.
	 */
	public void removeAllSonViews() {
		if (dragSwitchOpenHelper != null) {
			dragSwitchOpenHelper.removeAllSonViews();
		}
	}

	public void setVisible() {
		view.setVisibility(View.VISIBLE);
	}

}
