/*
 * Shows a single download-progress notification for an app update, posted under a fixed id so each
 * call replaces the previous one. getInstance lazily creates one shared instance, and its
 * constructor builds the notification with the progress layout. updateProgress and updateInfo
 * refresh the bar and the percentage text; updateInfo also computes the percent from the shared
 * download task and adds status text. showFinished fills the bar and makes a tap start the guard
 * service with action code 803.
 */
package com.mellario.barrage.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.service.GuardService;
import com.mellario.opensky.barrage.R;

public class UpdateNotification {
	private static UpdateNotification instance;
	private Notification notification;
	NotificationManager manager = (NotificationManager) AppConfig.appContext
			.getSystemService(Context.NOTIFICATION_SERVICE);

	private UpdateNotification() {
		if (notification == null) {
			// create a new notification.
			notification = new Notification();
			notification.icon = R.drawable.icon_mini;
			notification.tickerText = AppConfig.appContext.getResources()
					.getString(R.string.mopo_danmu_downloading_update);
			notification.contentView = new RemoteViews(
					AppConfig.appContext.getPackageName(),
					R.layout.updateing_notifycation_layout);
		}
	}

	public static UpdateNotification getInstance() {
		if (instance == null) {
			instance = new UpdateNotification();
		}
		return instance;
	}

	public void updateProgress(int progress, String totalSize) {
		Log.i("scan", "p:" + progress + " size:" + totalSize);
		// The bar's maximum is 100, so progress is treated as a percentage.
		notification.contentView.setProgressBar(R.id.content_view_progress, 100,
				progress, false);
		notification.contentView.setTextViewText(R.id.txt_progress, progress + "%");
		manager.notify(10077, notification);
	}

	/**
	 * 更新通知栏信息
	 * 
	 * @param text
	 *            通知栏文字
	 */
	public void updateInfo(String text) {
		NotificationManager notificationManager = (NotificationManager) AppConfig.appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.contentView.setTextViewText(
				R.id.txt_info,
				AppConfig.appContext.getResources().getString(
						R.string.mopo_danmu_downloading_update)
						+ "  " + text);
		// Multiplies by 100L before dividing so the integer result keeps its value; 512 of 2048
		// bytes gives 25. A size of 0 throws ArithmeticException here.
		int percent = (int) (BarrageApplication.nodeUpDate.getProgress() * 100L / BarrageApplication.nodeUpDate
				.getSize());
		notification.contentView.setProgressBar(R.id.content_view_progress, 100,
				percent, false);
		notification.contentView.setTextViewText(R.id.txt_progress, percent + "%");
		// With contentIntent cleared, a tap does nothing until showFinished assigns its service
		// intent.
		notification.contentIntent = null;
		notificationManager.notify(10077,
				notification);
	}

	public void showFinished() {
		notification.contentView.setProgressBar(R.id.content_view_progress, 100,
				100, false);
		notification.contentView.setTextViewText(R.id.txt_progress,
				AppConfig.appContext.getString(R.string.download_finish));
		Intent installIntent = new Intent(AppConfig.appContext,
				GuardService.class);
		installIntent.putExtra("gs_action",
				803);
		PendingIntent pi = PendingIntent.getService(AppConfig.appContext, 0,
				installIntent, 0);
		notification.contentIntent = pi;
		manager.notify(10077, notification);
	}

}
