/*
 * Builds one shared app notification whose custom layout holds a danmu toggle button, and posts
 * it. buildNotification creates the notification only once and caches it in a static field. On
 * every call, though, it rewrites the toggle's label and broadcast intent from the current danmu
 * setting. showNotification posts only after something has already built the notification, so
 * buildNotification must run first. clearCache drops the cached copy so the next build starts
 * fresh.
 */
package com.mellario.barrage.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.mellario.barrage.MainActivity;
import com.mellario.barrage.config.AppConfig;
import com.mellario.opensky.barrage.R;

public class NotificationHelper {
	static Notification cachedNotification = null;

	public static Notification buildNotification(Context context) {
		if (cachedNotification == null) {
			// create a new notification.
			cachedNotification = new Notification();
			cachedNotification.icon = R.drawable.icon_mini;
			cachedNotification.tickerText = AppConfig.appContext.getResources()
					.getString(R.string.app_name);

			cachedNotification.contentView = new RemoteViews(
					AppConfig.appContext.getPackageName(),
					R.layout.guard_service_notification_layout);

			// A tap on the notification opens the app.
			Intent mainIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					R.string.app_name, mainIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			cachedNotification.contentIntent = contentIntent;
		}
		// switch danmu
		Intent switchDanmuIntent = new Intent("notify.danmu.switch");
		// When danmu is on, the button offers to close it and broadcasts code 1001; when it is
		// off, the button offers to open it and broadcasts 1002.
		if (AppConfig.isOpenDanmu()) {
			Log.i("hdt", "通知弹幕是开启状态");
			switchDanmuIntent
					.putExtra("danmu_switch", 1001);
			cachedNotification.contentView.setTextViewText(R.id.switch_danmu,
					context.getResources().getString(R.string.btn_close_bar));
		} else {
			Log.i("hdt", "通知弹幕是关闭状态");
			switchDanmuIntent
					.putExtra("danmu_switch", 1002);
			cachedNotification.contentView.setTextViewText(R.id.switch_danmu,
					context.getResources().getString(R.string.btn_open_bar));
		}
		// FLAG_UPDATE_CURRENT replaces the extras of any existing pending broadcast with the same
		// request code, so the button sends the code chosen on this call.
		PendingIntent switchDanmuPIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), R.id.switch_danmu,
				switchDanmuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		cachedNotification.contentView.setOnClickPendingIntent(
				R.id.switch_danmu, switchDanmuPIntent);

		return cachedNotification;
	}

	public static void clearCache() {
		cachedNotification = null;
	}

	public static void showNotification(Context context) {
		if (cachedNotification != null) {
			NotificationManager notificationManager = (NotificationManager) AppConfig.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(300033,
					buildNotification(context));
		}
	}
}
