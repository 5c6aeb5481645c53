package com.mellario.barrage.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.DanmuSwitchEvent;
import com.mellario.barrage.notification.NotificationHelper;
import com.mellario.barrage.util.AppUtils;

import de.greenrobot.event.EventBus;

/**
 * Keeps the process in the foreground with the notification that carries the danmu switch, and
 * installs the downloaded update when the finished-download notification is tapped
 * ("gs_action" 803).
 */
public class GuardService extends Service {

	/**
	 * The notification button's broadcast: "danmu_switch" 1001 turns danmu off, 1002 on.
	 */
	BroadcastReceiver danmuSwitchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getIntExtra("danmu_switch", 0);
			boolean open = code == 1002;
			AppConfig.setOpenDanmu(open);
			EventBus.getDefault().post(new DanmuSwitchEvent(code, open));
			Intent mopoIntent = new Intent(context, MopoService.class);
			mopoIntent.putExtra("service_id", open ? 3002 : 3003);
			context.startService(mopoIntent);
			// Rebuilt after the flag is stored, so the button shows the new state.
			NotificationHelper.showNotification(context);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(300033, NotificationHelper.buildNotification(this));
		registerReceiver(danmuSwitchReceiver, new IntentFilter("notify.danmu.switch"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings a null intent.
		if (intent != null && intent.getIntExtra("gs_action", 0) == 803
				&& BarrageApplication.nodeUpDate != null) {
			// The download stored the APK's path as the task's file path.
			Intent installIntent = AppUtils.getInstallApkIntent(BarrageApplication.nodeUpDate.getFilePath());
			if (installIntent != null) {
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(danmuSwitchReceiver);
		stopForeground(true);
		super.onDestroy();
	}
}
