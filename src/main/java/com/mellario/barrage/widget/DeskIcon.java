/*
 * Shows a draggable floating icon in a system window through the application's WindowManager. A
 * release snaps it to the left or right screen edge, and a tap with little movement counts as a
 * click. While attached, it listens on EventBus for room-join, login and activity events and
 * registers a receiver for system-dialog-close broadcasts. It shares the screen size in AppConfig
 * and the activity list in BarrageApplication with other code. The helper passed to setOpenHelper
 * is called for vertical-only drags, orientation changes and activity updates.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.ActivityEvent;
import com.mellario.barrage.event.LoginEvent;
import com.mellario.barrage.event.RoomJoinEvent;
import com.mellario.barrage.load.biz.ActivityBusiness;
import com.mellario.barrage.load.biz.CheckUpdateBusiness;
import com.mellario.barrage.load.obj.ActivityItemResponse;
import com.mellario.barrage.receiver.SystemDialogReceiver;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.barrage.util.DialogUtils;
import com.mellario.barrage.widget.helper.DeskIconOpenHelper;
import com.mellario.barrage.xmpp.AccountBusiness;
import com.mellario.barrage.xmpp.ChatManager;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DeskIcon extends ImageView {
	/**
	 * Finger offset inside the view, taken at ACTION_DOWN; subtracting it from raw coordinates
	 * keeps the icon's corner where it was relative to the finger.
	 */
	private float mTouchX;
	private float mTouchY;
	/**
	 * Latest raw touch position, with the status bar height already taken off y.
	 */
	private float x;
	private float y;
	/**
	 * Position at ACTION_DOWN, used only to tell a tap from a drag.
	 */
	private float mStartX;
	private float mStartY;

	private OnClickListener mClickListener;
	private WindowManager.LayoutParams windowManagerParams = null;
	DeskIconOpenHelper deskIconOpenHelper = null;

	/**
	 * When false, only y follows the finger and the helper's drag-switch layout is moved with it.
	 */
	private boolean isXActionMove = true;
	/**
	 * Limits the switch-room dialog to one showing until showEvent, detach or
	 * reSetNotifySwitchRoom clears it.
	 */
	private boolean hasNotifySwitchRoom = false;
	SystemDialogReceiver homeKeyDownReceiver;

	ActivityBusiness activityBusiness;

	/**
	 * Window constructor; updateViewPosition needs the layout params given here.
	 */
	public DeskIcon(Context context, WindowManager.LayoutParams wmParams) {
		super(context);
		windowManagerParams = wmParams;
		activityBusiness = new ActivityBusiness();
	}

	/**
	 * Inflation constructor; activityBusiness stays null here, so onAttachedToWindow skips the
	 * activity query.
	 */
	public DeskIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 更新浮窗位置，松手时贴靠屏幕左右边缘
	 */
	private void updateViewPosition(boolean isReset) {
		if (isXActionMove) {
			windowManagerParams.x = (int) (x - mTouchX);

			if (isReset) {
				// Snapping example: with screenWidth 1080, a release at x 600 goes to 1080 minus
				// 42dp (954 at density 3), while a release at x 300 goes to 0.
				if (windowManagerParams.x < AppConfig.screenWidth / 2) {
					windowManagerParams.x = 0;
				} else {
					windowManagerParams.x = AppConfig.screenWidth - DensityUnits.dip.toPx(42.0F);
				}
			}
		}
		windowManagerParams.y = (int) (y - mTouchY);
		BarrageApplication.wm.updateViewLayout(this, windowManagerParams);

		if (!isXActionMove) {
			// The helper gets the raw finger y, not the window's top edge.
			deskIconOpenHelper.updateDragSwitchLayoutY((int) y);
		}
	}

	public boolean isActionXMove() {
		return isXActionMove;
	};

	public void dismissEvent() {

	};

	/**
	 * 注册监听,注册广播
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		EventBus.getDefault().register(this);

		// The same receiver is reused across attach cycles and unregistered on detach.
		if (homeKeyDownReceiver == null) {
			homeKeyDownReceiver = new SystemDialogReceiver();
		}

		final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getContext().registerReceiver(homeKeyDownReceiver, filter);

		Log.e("hdt", "icon onAttachedToWindow");
		if (activityBusiness != null) {
			activityBusiness.queryActivity();
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		// Example: 1080x1920 in landscape becomes width 1920 and height 1080; taking max and min
		// gives the same result however the values were stored before.
		int width = AppConfig.screenWidth;
		int height = AppConfig.screenHeight;
		int bigValue = Math.max(width, height);
		int smallValue = Math.min(width, height);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AppConfig.screenWidth = bigValue;
			AppConfig.screenHeight = smallValue;
			Log.e("hdt", "屏幕设置为：横屏");
		} else {
			AppConfig.screenWidth = smallValue;
			AppConfig.screenHeight = bigValue;
			Log.e("hdt", "屏幕设置为：竖屏");
		}

		if (deskIconOpenHelper != null) {
			// Runs after AppConfig is updated so the helper lays out with the new size.
			deskIconOpenHelper.updateWindowManagerParams();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 反注册
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);

		if (homeKeyDownReceiver != null) {
			getContext().unregisterReceiver(homeKeyDownReceiver);
		}
		Log.e("hdt", "反注册icon onDetachedFromWindow");
		// Lets the switch-room dialog show again after the icon is reattached.
		hasNotifySwitchRoom = false;

	}

	public void onEventMainThread(RoomJoinEvent event) {
		if (!event.success && !TextUtils.isEmpty(event.message)) {
			Toast.makeText(getContext(), event.message, Toast.LENGTH_SHORT).show();
		}

		Log.i("hdt", "房间 room" + hasNotifySwitchRoom);
		// 切换房间
		if (event.success && !TextUtils.isEmpty(AppConfig.gameRoomId) && event.roomId.equals(AppConfig.hallRoomId) && !hasNotifySwitchRoom) {
			hasNotifySwitchRoom = true;
			DialogUtils.showTwoButtonDialog(R.string.switch_room_suggest, new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatManager chatManager = new ChatManager();
						chatManager.enterRoom("浮窗:对话框切换:进入房间", AppConfig.gameRoomId);
					}
				}, R.string.switch_change, null, R.string.cancel);
		}
	}

	/**
	 * Has no MainThread suffix, so EventBus calls it on the posting thread.
	 */
	public void onEvent(LoginEvent event) {
		Log.i("hdt", "浮窗icon收到登录成功事件:" + event.success);
		if (event.success) {
			ChatManager chatManager = new ChatManager();
			chatManager.joinARightRoom();
		}
	}

	public void onEventMainThread(ActivityEvent event) {
		if (event.response != null && event.response.getActivitySize() > 0) {
			// The shared list is rebuilt with icon-type items only; a null or empty response
			// leaves the old list in place.
			if (BarrageApplication.iconActivitys == null) {
				BarrageApplication.iconActivitys = new ArrayList<ActivityItemResponse>();
			}

			BarrageApplication.iconActivitys.clear();

			for (ActivityItemResponse icon : event.response.getActivitys()) {
				if (icon.getType() == ActivityItemResponse.TAG_ICON_ACTIVITY) {
					BarrageApplication.iconActivitys.add(icon);
				}
			}
			
			if (deskIconOpenHelper != null) {
				deskIconOpenHelper.checkDragSwitchActivity();
			}
		}
	}

	/**
	 * touch 事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		y = event.getRawY();

		// 减去状态栏高度
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// frame.top is the status bar height, so y matches window coordinates.
		int statusBarHeight = frame.top;
		y -= statusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();

			mStartX = x;
			mStartY = y;

			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition(false);
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition(true);
			mTouchX = mTouchY = 0;
			// Example: down at (100,200) and up at (103,198) counts as a click; the icon is still
			// snapped first.
			if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
				if (mClickListener != null) {
					mClickListener.onClick(this);
				}
			}
			break;
		}

		// Consuming every event makes the later MOVE and UP events of the gesture arrive here.
		return true;
	}

	public void reSetNotifySwitchRoom(boolean value) {
		hasNotifySwitchRoom = value;
	}

	public void setActionXMove(boolean actionX) {
		this.isXActionMove = actionX;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}

	public void setOpenHelper(DeskIconOpenHelper openHelper) {
		deskIconOpenHelper = openHelper;
	}

	public void showEvent() {
		hasNotifySwitchRoom = false;

		int version = AppUtils.getVersionCode(getContext());
		// A version code of 0 skips the update check; the tag passed depends on
		// AppConfig.isSelfPackage.
		if (version != 0) {
			CheckUpdateBusiness checkUpdate = new CheckUpdateBusiness();

			if (AppConfig.isSelfPackage()) {
				checkUpdate.checkUpdate("弹幕:浮窗", getContext().getPackageName(), version);
			} else {
				checkUpdate.checkUpdate("游戏:浮窗", getContext().getPackageName(), version);
			}
		}
		
		AccountBusiness accountBusiness = new AccountBusiness();
		accountBusiness.checkInitAccount("浮窗");
	}
}
