/*
 * Sends device and app details to the server to check for an update, on TaskExecutor, and posts an
 * UpdateEvent on the default EventBus. Both check methods build the same UpdateRequest from
 * AppConfig, NetworkMonitor and Build. They differ in the loader call and in how the event is
 * labelled. checkUpdateOnNet posts only while isNeedNotify is true, which setIsNeedNotify can
 * change.
 */
package com.mellario.barrage.load.biz;

import android.os.Build;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.event.UpdateEvent;
import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.load.obj.UpdateRequest;
import com.mellario.barrage.load.obj.UpdateResponse;
import com.mellario.barrage.network.HttpRequester;
import com.mellario.barrage.network.NetworkMonitor;

import de.greenrobot.event.EventBus;

public class CheckUpdateBusiness {
	/**
	 * wifi信号
	 */
	private final static int NET_WIFI = 1;
	/**
	 * 2G 3G 信号
	 */
	private final static int NET_GPRS = 2;
	
	/**
	 * Shared by both check methods for the life of the instance.
	 */
	IDataLoader dataLoader = null;
	
	public CheckUpdateBusiness(){
		dataLoader = new DataLoader(new HttpRequester());
	}
	
	/**
	 * Read only when checkUpdateOnNet's load has finished or failed, not when it is called. It has
	 * no effect on checkUpdate.
	 */
	boolean isNeedNotify = true;
	
	public void checkUpdate(final String accessPath,final String packageName,final long appVersion) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				UpdateRequest request = new UpdateRequest();
				request.setImei(AppConfig.deviceId);// 设备ID
				request.setImsi(AppConfig.subscriberId);// 用户ID
				// Anything other than Wi-Fi, including no connection, is reported as NET_GPRS (2).
				request.setNetType(NetworkMonitor.getInstance().isWifiConnected()?NET_WIFI:NET_GPRS);// 网络类型
				request.setScreenWidth(AppConfig.screenWidth);// 屏幕宽度
				request.setScreenHeigh(AppConfig.screenHeight);// 屏幕高度
				request.setRom(AppConfig.romSize);// rom值
				request.setRam(AppConfig.ramSize);// ram值
				request.setChannelNo(AppConfig.getCid());
				request.setSystemVersion(Build.VERSION.SDK_INT);// 系统API版本
				request.setAppName(AppConfig.appLabel);// 应用名称(中文
														// ，如：弹幕)
				request.setPackageName(packageName);// 应用包名
				request.setAppVersion(appVersion);// 应用内部版本值
				try {
					// A different overload from checkUpdateOnNet, taking 200 and 0. Its result is
					// attached to the event unchecked, so it may reach subscribers as null.
					UpdateResponse response = (UpdateResponse) dataLoader.load(
							request, 200,0);
					// The first argument is true whenever load returned without throwing, whatever
					// the response holds. The 0 and the caller's accessPath tell this path apart
					// from checkUpdateOnNet, which uses 1 and a fixed label.
					UpdateEvent event = new UpdateEvent(true, 0, accessPath);
					event.response = response;
					event.request = request;
					EventBus.getDefault().post(event);
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the event carries neither response nor request, only the
					// failure flag and accessPath.
					EventBus.getDefault().post(new UpdateEvent(false, 0, accessPath));
				}
			}
		});
	}
	
	/**
	 * Unlike checkUpdate, this uses loadOnlyNet, attaches no request, and labels the event 弹幕
	 * instead of an access path.
	 */
	public void checkUpdateOnNet(final String packageName,final long appVersion) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				UpdateRequest request = new UpdateRequest();
				request.setImei(AppConfig.deviceId);// 设备ID
				request.setImsi(AppConfig.subscriberId);// 用户ID
				request.setNetType(NetworkMonitor.getInstance().isWifiConnected()?NET_WIFI:NET_GPRS);// 网络类型
				request.setScreenWidth(AppConfig.screenWidth);// 屏幕宽度
				request.setScreenHeigh(AppConfig.screenHeight);// 屏幕高度
				request.setRom(AppConfig.romSize);// rom值
				request.setRam(AppConfig.ramSize);// ram值
				request.setChannelNo(AppConfig.getCid());
				request.setSystemVersion(Build.VERSION.SDK_INT);// 系统API版本
				request.setAppName(AppConfig.appLabel);// 应用名称(中文
														// ，如：弹幕)
				request.setPackageName(packageName);// 应用包名
				request.setAppVersion(appVersion);// 应用内部版本值
				try {
					UpdateResponse response = (UpdateResponse) dataLoader.loadOnlyNet(
							request, 200);
					UpdateEvent event = new UpdateEvent(true, 1,"弹幕");
					event.response = response;
					if (isNeedNotify)
						EventBus.getDefault().post(event);
				} catch (Exception e) {
					e.printStackTrace();
					if (isNeedNotify)
						EventBus.getDefault().post(new UpdateEvent(false, 1,"弹幕"));
				}
			}
		});
	}
	
	/**
	 * 设置是否需要通知 
	 * @param needNotify
	 */
	public void setIsNeedNotify(boolean needNotify) {
		// Changing this affects only later checkUpdateOnNet results, including ones already
		// running whose load has not yet finished.
		isNeedNotify = needNotify;
	}
}
