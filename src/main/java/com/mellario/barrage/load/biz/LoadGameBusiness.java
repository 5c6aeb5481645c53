/*
 * Loads the saved game list from ChatStore on TaskExecutor and posts it as a LoadGameEvent. Rows
 * whose package is no longer installed are deleted from the store while the list is built, so the
 * store shrinks to match the device.
 */
package com.mellario.barrage.load.biz;

import android.database.Cursor;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.event.LoadGameEvent;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.util.AppUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class LoadGameBusiness {
	/**
	 * Replaced by each run's new list. It is written on the executor thread, while the posted
	 * event is what carries the result.
	 */
	ArrayList<GameInfo> mGameList = new ArrayList<GameInfo>();
	public void loadGameList() {

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Each call fills and delivers a list of its own.
				ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
				// Assigned before the cursor is read, so it can point at a list that is still
				// being filled.
				mGameList = gameList;
				Cursor cursor = ChatStore.getInstance().queryGames();
				try {
					// A null or empty cursor skips the loop; an empty list is still posted below.
					if (cursor != null && cursor.getCount() > 0) {

						int pkgIndex = cursor.getColumnIndex("pkgName");
						int nameIndex = cursor.getColumnIndex("appName");
						int positionIndex = cursor.getColumnIndex("position");
						while (cursor.moveToNext()) {
							GameInfo gameInfo = new GameInfo();
							gameInfo.pkgName = cursor.getString(pkgIndex);
							// Deletes the row while the cursor is still open over the same query.
							// The skipped game is neither added nor reported.
							if (!AppUtils.isPackageInstalled(AppConfig.appContext, gameInfo.pkgName)){
								// 游戏已经探测不到！
								ChatStore.getInstance().deleteGame(gameInfo.pkgName);
								continue;
							}
							gameInfo.appName = cursor.getString(nameIndex);
							gameInfo.position = cursor.getInt(positionIndex);
							gameList.add(gameInfo);
						}
					}
				} finally {
					// Closed however the rows end, empty or not.
					if (cursor != null) {
						cursor.close();
					}
				}
				// Posted after the finally block, so it happens for null, empty and full cursors
				// alike, but not if the query or a row read throws.
				EventBus.getDefault().post(new LoadGameEvent(gameList));
			}
		});
	}
	
}
