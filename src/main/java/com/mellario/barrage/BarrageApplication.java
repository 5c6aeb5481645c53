/*
 * Holds process-wide state and handles events from the default EventBus on the main thread:
 * game-list check results, download progress for the self-update package, room joins and
 * self-update checks. onCreate caches the WindowManager, initializes AppConfig, starts
 * GuardService and only then registers for events, so every handler runs with AppConfig ready. The
 * check-game handler adds newly reported games to ChatStore and then has LoadGameBusiness load the
 * list, which reaches MainActivity as a LoadGameEvent. The update handler builds the shared static
 * nodeUpDate task that MainActivity reads in onResume.
 */
package com.mellario.barrage;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.event.CheckGameEvent;
import com.mellario.barrage.event.DownloadProcessEvent;
import com.mellario.barrage.event.LoadGameEvent;
import com.mellario.barrage.event.RoomJoinEvent;
import com.mellario.barrage.event.UpdateEvent;
import com.mellario.barrage.load.DownloadManager;
import com.mellario.barrage.load.biz.LoadGameBusiness;
import com.mellario.barrage.load.obj.AbsReqData;
import com.mellario.barrage.load.obj.ActivityItemResponse;
import com.mellario.barrage.load.obj.CheckGameResponse;
import com.mellario.barrage.load.obj.GameItem;
import com.mellario.barrage.load.obj.UpdateResponse;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.entity.DownloadTask;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.notification.UpdateNotification;
import com.mellario.barrage.service.GuardService;
import com.mellario.barrage.ui.UpdateDialog;
import com.mellario.barrage.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BarrageApplication extends Application {

	public static ArrayList<ActivityItemResponse> iconActivitys = null;	
	/**
	 * Static so it can be reached without a Context; null until onCreate runs.
	 */
	public static WindowManager wm = null;
	/**
	 * Pending self-update package shared across the process; replaced only when an update reply
	 * carries a different version code, so repeated checks for the same version keep this task and
	 * its status.
	 */
	public static DownloadTask nodeUpDate = null;
	
	public UpdateDialog updateDialog = null;
	/**
	 * Clearing the reference after dismissing makes a second call a no-op.
	 */
	public void disMissUpdateDialog(){
		if(updateDialog != null){
			updateDialog.disMiss();
			updateDialog = null;
		}
	}

	@Override
	public void onCreate() {
		Log.e("hdt", "BarrageApplication start!!!!!");
		super.onCreate();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// AppConfig must be initialized before any of its getters below are called.
		AppConfig.initialize(this);
		
		Intent intent = new Intent(this, GuardService.class);
		startService(intent);
		EventBus.getDefault().register(this);
		// Installed games are reported once; clearing the flag right away makes later launches
		// skip the upload.
		if (AppConfig.isNeedUploadInstalledApps()) {
			LogReporter.logInstalledGames("弹幕");
			AppConfig.setNeedUploadInstalledApps(false);
		}
	
		// When the stored newest version equals the running versionCode, that update is installed
		// and the pending flag is cleared; e.g. stored 12 and running 12 clears it, while stored
		// 13 and running 12 keeps it.
		if(AppConfig.getNewVersionCode() == AppConfig.versionCode){
			AppConfig.setNeedUpdateVersion(false);
		}
		
	}

	public void onEventMainThread(CheckGameEvent event) {
		CheckGameResponse response = event.response;
		if (response != null) {
			Log.i("DataLoader", "获取游戏列表Count:"+event.response.getGameCount());
			if(response.getGameCount() > 0){
				// New games are appended after the stored ones: with 5 games stored, the first new
				// game gets position 5 and the next one 6.
				int index = ChatStore.getInstance().countGames();
				List<GameItem> games = response.getGameList();
				for(GameItem game : games){
					// Skips this app's own package and packages already stored, so repeated checks
					// do not duplicate entries or shift positions.
					if(getPackageName().equals(game.getPkgName()) || ChatStore.getInstance().hasGame(game.getPkgName())){
						continue;
					}
					GameInfo info = new GameInfo();
					info.appName = game.getAppName();
					info.pkgName = game.getPkgName();
					info.position = index++;
					ChatStore.getInstance().saveGame(info);
				}
			}
			// A successful check clears the check flag, so MainActivity loads the stored list next
			// time instead of checking again.
			if(AppConfig.isNeedCheckGamelist()){
				AppConfig.setNeedCheckGamelist(false);
			}
			// Loading runs even when the reply lists no games, so the screen still receives a
			// LoadGameEvent.
			new LoadGameBusiness().loadGameList();
			
		} else {
			Log.i("DataLoader", "获取游戏列表error:"+event.message);
			// A LoadGameEvent with no games tells MainActivity the load failed; setting the flag
			// makes the next start or refresh repeat the check.
			EventBus.getDefault().post(new LoadGameEvent(null));
			if(!AppConfig.isNeedCheckGamelist()){
				AppConfig.setNeedCheckGamelist(true);
			}
		}
	}


	public void onEventMainThread(DownloadProcessEvent event) {
		Message msg = event.message;
		// The message carries the task in obj and the download stage in arg1.
		DownloadTask task = (DownloadTask) msg.obj;
		switch (event.message.arg1) {
		case DownloadManager.DOWNLOAD_START:
			UpdateNotification.getInstance().updateInfo(task.getSizeText());
			break;
		case DownloadManager.DOWNLOAD_SUCCESS:
			// A file whose size differs from the expected size is downloaded again instead of
			// being installed.
			if (AppUtils.isFileSizeEqual(task.getFilePath(), task.getSize())) {
				UpdateNotification.getInstance().showFinished();
				Intent installApkIntent = AppUtils
						.getInstallApkIntent(task.getFilePath());
				startActivity(installApkIntent);
			} else {
				DownloadManager.getInstance().startDownload(task);
			}
			break;
		case DownloadManager.DOWNLOAD_ING:
			// Multiplying by 100L keeps the product in long arithmetic before the division; e.g.
			// 3,000,000 of 6,000,000 bytes gives 50.
			int percent = (int) (task.getProgress() * 100L / task.getSize());
			UpdateNotification.getInstance().updateProgress(percent,
					task.getSizeText());
			break;
		}
	}

	public void onEventMainThread(RoomJoinEvent event) {
		Log.i("RoomJoinEvent", "加入房间Result:" + event.success);
		Log.i("RoomJoinEvent", "加入房间ID:" + event.roomId);
		Log.i("RoomJoinEvent", "加入房间Path:" + event.path);

		// Only successful joins are reported.
		if (event.success) {
			LogReporter.logRoom(event.path, event.roomId);
		}
	}

	/**
	 * 检测自身版本更新
	 */
	public void onEventMainThread(UpdateEvent event) {
		UpdateResponse response = event.response;
		if (event.success && response != null) {
			// A reply with a result code other than 200 is logged with status 2; a failed or empty
			// reply is logged with status 1 in the else branch.
			if (response.getResult().errorCode != 200) {
				LogReporter.logSelfUpdate(event.accessPath, event.updateType, 2,0, 0);
			} else {
				if ((nodeUpDate == null || nodeUpDate.getVersionCode() != event.response.getVersionCode())) {
					nodeUpDate = new DownloadTask();
					nodeUpDate.setPackageName(event.response.getPackageName());
					nodeUpDate.setVersionCode(event.response.getVersionCode());
					nodeUpDate.setVersionName(event.response.getVersionName());
					nodeUpDate.setUrl(event.response.getUrl());
					nodeUpDate.setAppName(event.response.getAppname());
					nodeUpDate.setSize(event.response.getSize());
					nodeUpDate.setType(1);
					AppConfig.setNeedUpdateVersion(true);
					// Storing the new version code lets onCreate clear the pending flag once that
					// version is running.
					AppConfig.setNewVersionCode(event.response.getVersionCode());
				}
				// Replies served from cache update state silently; the dialog appears only for a
				// fresh reply or when no request is attached.
				if(event.request == null || event.request.source != AbsReqData.DATA_FROM_CACHE){
					// A task status of -1 suppresses the dialog and drops any earlier dialog
					// reference.
					if (nodeUpDate.getStatus() != -1) {
						// 成功并更新状态信息
						updateDialog = new UpdateDialog(nodeUpDate, event.response.getContext());
						updateDialog.showUpdateDialog();
						// Marks that an update log is due and keeps the access path and update
						// type for it.
						AppConfig.setNeedUpdateLog(true);
						AppConfig.setUpdatePath(event.accessPath);
						AppConfig.setUpdateType(event.updateType);
					} else {
						updateDialog = null;
					}
				}
				
				
			}
		} else {
			// 失败
			LogReporter.logSelfUpdate(event.accessPath, event.updateType, 1,0, 0);
		}
	}

	@Override
	public void onTerminate() {
		// 应用终止时调用
		super.onTerminate();
		// Balances the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onLowMemory() {
		// 应用在内存不够时会调用
		super.onLowMemory();
	}

	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {
		// 应用在内存不够时会调用，可以根据不同程度的内存吃紧情况作出合适的响应
		super.onTrimMemory(level);
	}
}
