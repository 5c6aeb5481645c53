/*
 * Classifies the device's current connectivity by the active network's type name.
 */
package com.mellario.barrage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkType {
	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：手机网络 2：WIFI网络
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return netType;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A missing or disconnected active network returns 0; a network that is still connecting
		// counts as connected.
		if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
			return netType;
		}
		try {
			// Any type name other than "wifi" after lower-casing, such as "MOBILE", yields 1; an
			// exception leaves the result at 0.
			netType = networkInfo.getTypeName().toLowerCase().equals("wifi") ? 2
					: 1;
		} catch (Exception e) {
		}
		return netType;
	}

}
