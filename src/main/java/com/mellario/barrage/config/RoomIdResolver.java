/*
 * Decides whether a package may get a room, and schedules room id requests. The excluded app-name
 * list is loaded from an asset on first construction and shared by every instance. requestRoomId
 * hands a RoomIdRequestTask to TaskExecutor, and the answer arrives through the listener set with
 * setListener.
 */
package com.mellario.barrage.config;

import android.text.TextUtils;
import android.util.Log;

import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.network.HttpRequester;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RoomIdResolver {

	/**
	 * Static and loaded lazily through AppConfig.appContext, so AppConfig.initialize must run
	 * before the first resolver is constructed.
	 */
	private static ArrayList<String> excludedAppNames;
	
	IDataLoader dataLoader = null;
	
	RoomIdCallback resultListener = null;
	
	public RoomIdResolver() {
		dataLoader = new DataLoader(new HttpRequester());
		if (excludedAppNames == null) {
			excludedAppNames = loadExcludedAppNames();
		}
	}
	
	/**
	 * Each line is kept exactly as read. On a read error the exception is printed and whatever was
	 * read so far is returned, possibly an empty list.
	 */
	public static ArrayList<String> loadExcludedAppNames() {
		ArrayList<String> list = new ArrayList<String>();
		InputStream is = null;
		try {
			is = AppConfig.appContext.getAssets().open("happ.cg");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bf = new BufferedReader(isr);
			String line;
			while ((line = bf.readLine()) != null) {
				list.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Compares display labels, not package names. It returns 0 when the package has a recorded
	 * label that is not excluded, and 2 otherwise, e.g. for an empty package or one with no
	 * recorded label.
	 */
	public int checkPackageAllowed(String pkg) {
		int result = 2;
		Log.e("hdt", "pkg:" + pkg);
		if (!TextUtils.isEmpty(pkg)) {
			String appName = AppConfig.getAppLabel(pkg);
			if (!TextUtils.isEmpty(appName) && !excludedAppNames.contains(appName)) {
				result = 0;
			} else {
				Log.e("hdt", "app name:" + appName);
			}
		}
		return result;
	}

	public RoomIdCallback getListener() {
		return resultListener;
	}

	public void setListener(RoomIdCallback listener) {
		resultListener = listener;
	}

	/**
	 * Returns at once. The listener must be set before the task runs, or the outcome is dropped.
	 */
	public void requestRoomId(final String pkg, final String appName, int type) {
		RoomIdRequestTask task = new RoomIdRequestTask(
				this, 
				pkg, 
				appName, 
				type);
		TaskExecutor.execute(task);
	}
}
