package com.mellario.barrage.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.RoomIdCallback;
import com.mellario.barrage.config.RoomIdResolver;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.widget.helper.DanmuViewOpenHelper;
import com.mellario.barrage.widget.helper.DeskIconOpenHelper;
import com.mellario.barrage.xmpp.ChatManager;
import com.mellario.barrage.xmpp.ConnectManager;

/**
 * Owns the floating desk icon and danmu float and acts on the "service_id" its callers send:
 * 4005 a game is launched (service_info is its package), 5002 the home screen resumed, 5003 it
 * paused, 3002 / 3003 danmu on / off, 3005 / 3004 the settings window opened / closed.
 */
public class MopoService extends Service implements RoomIdCallback {

	/**
	 * Static so SystemDialogReceiver can reach the panel; null until the service is created.
	 */
	public static DeskIconOpenHelper deskIconOpenHelper = null;
	DanmuViewOpenHelper danmuViewOpenHelper = null;
	RoomIdResolver roomIdResolver = null;
	/**
	 * True from 4005 or 5002 until 5003: while it is false, 3002 shows no danmu float.
	 */
	boolean isFloatShown = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		deskIconOpenHelper = new DeskIconOpenHelper();
		danmuViewOpenHelper = new DanmuViewOpenHelper();
		roomIdResolver = new RoomIdResolver();
		roomIdResolver.setListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int serviceId = intent.getIntExtra("service_id", 0);
		switch (serviceId) {
		case 4005:
			showFloats(intent.getStringExtra("service_info"), serviceId);
			break;
		case 5002:
			AppConfig.selfPackage = getPackageName();
			showFloats(getPackageName(), serviceId);
			break;
		case 5003:
			isFloatShown = false;
			deskIconOpenHelper.removeView();
			danmuViewOpenHelper.removeView();
			break;
		case 3002:
			if (isFloatShown) {
				danmuViewOpenHelper.showView();
			}
			break;
		case 3003:
			danmuViewOpenHelper.removeView();
			break;
		case 3005:
			if (danmuViewOpenHelper.getIsShowing()) {
				danmuViewOpenHelper.danmuHide();
			}
			break;
		case 3004:
			if (danmuViewOpenHelper.getIsShowing()) {
				danmuViewOpenHelper.danmuShow();
			}
			break;
		}
		return START_NOT_STICKY;
	}

	/**
	 * The danmu float shows only while danmu is switched on. The rooms of the package arrive in
	 * onRoomIdResult.
	 */
	private void showFloats(String pkg, int type) {
		isFloatShown = true;
		deskIconOpenHelper.showView();
		if (AppConfig.isOpenDanmu()) {
			danmuViewOpenHelper.showView();
		}
		roomIdResolver.requestRoomId(pkg, AppConfig.getAppLabel(pkg), type);
	}

	@Override
	public void onRoomIdError(String error) {
		Log.e("hdt", "房间号请求失败:" + error);
	}

	/**
	 * Runs on the request's worker thread. 3000 comes only with 10004 (an app) or 10005 (no game
	 * room), which leave the hall alone.
	 */
	@Override
	public void onRoomIdResult(int respCode, String errorReason, String roomID,
			String commonRoomID, String packageName, int requestType) {
		// An answer for a package that is no longer the one shown is dropped.
		if (!packageName.equals(AppConfig.selfPackage)) {
			return;
		}
		AppConfig.gameRoomId = respCode == IDataLoader.SUCCESS ? roomID : null;
		if (commonRoomID != null) {
			AppConfig.hallRoomId = commonRoomID;
		}
		// Before login, DeskIcon joins on the LoginEvent; once logged in no such event comes, so
		// the room is joined here.
		if (ConnectManager.getInstance().isLogined()) {
			new ChatManager().joinARightRoom();
		}
	}

	@Override
	public void onDestroy() {
		deskIconOpenHelper.removeView();
		danmuViewOpenHelper.removeView();
		roomIdResolver.setListener(null);
		super.onDestroy();
	}
}
