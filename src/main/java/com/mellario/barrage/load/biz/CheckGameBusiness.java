/*
 * Asks the server about installed games and posts the outcome as a CheckGameEvent on the default
 * EventBus. Both public methods run on TaskExecutor and share one data loader. Each builds an
 * AppItem list of packages that AppUtils finds on the device, sends it as a CheckGameRequset, and
 * reports the result. A response with the SUCCESS code is posted as the response itself; any other
 * code, a null response or an exception is posted as an error string.
 */
package com.mellario.barrage.load.biz;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.event.CheckGameEvent;
import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.load.obj.AppItem;
import com.mellario.barrage.load.obj.CheckGameRequset;
import com.mellario.barrage.load.obj.CheckGameResponse;
import com.mellario.barrage.network.HttpRequester;
import com.mellario.barrage.util.AppUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class CheckGameBusiness {
	/**
	 * Created in the constructor and shared by checkGame and checkGameList, which can run at the
	 * same time on the executor.
	 */
	IDataLoader dataLoader = null;

	public CheckGameBusiness() {
		dataLoader = new DataLoader(new HttpRequester());
	}

	public void checkGame(final String pkgName, final String appName) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CheckGameRequset request = new CheckGameRequset();
				ArrayList<AppItem> list = new ArrayList<AppItem>();
				// A package that is not installed is left out, but the request is still sent, with
				// an empty game list.
				if (AppUtils.getPackageInfo(AppConfig.appContext,pkgName) != null) {
					AppItem app = new AppItem();
					app.setPkgName(pkgName);
					app.setAppName(appName);
					list.add(app);
				}
				// The list is set even when empty, so the server always gets a list and never
				// null.
				request.setGameList(list);
				try {
					CheckGameResponse response = (CheckGameResponse) dataLoader
							.load(request, IDataLoader.SUCCESS);
					if (response != null) {
						// Only the SUCCESS code passes the response on; every other code is
						// flattened into the "error code: … reason: …" text.
						if (response.getRespCode() == IDataLoader.SUCCESS) {
							EventBus.getDefault().post(
									new CheckGameEvent(response));
						} else {
							EventBus.getDefault().post(
									new CheckGameEvent("error code:"
											+ response.getRespCode() + " reason:"
											+ response.getErrorReason()));
						}
					} else {
						// The null and exception branches post strings too, so a subscriber must
						// tell success from failure by the event's contents.
						EventBus.getDefault().post(new CheckGameEvent("response is null"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new CheckGameEvent("java error:"+e.getMessage()));
				}

			}
		});
	}

	public void checkGameList() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CheckGameRequset request = new CheckGameRequset();
				ArrayList<AppItem> list = new ArrayList<AppItem>();
				// Checks every package that AppConfig knows about. The label comes from AppConfig
				// rather than from a caller, and any package not installed is skipped.
				for (String pkgName : AppConfig.getAppPackages()) {
					if (AppUtils.getPackageInfo(AppConfig.appContext,pkgName) != null) {
						AppItem app = new AppItem();
						app.setPkgName(pkgName);
						app.setAppName(AppConfig.getAppLabel(pkgName));
						list.add(app);
					}
				}
				// The whole filtered list goes in one request, so three known packages with two
				// installed send two items.
				request.setGameList(list);
				try {
					CheckGameResponse response = (CheckGameResponse) dataLoader
							.load(request, IDataLoader.SUCCESS);
					if (response != null) {
						if (response.getRespCode() == IDataLoader.SUCCESS) {
							EventBus.getDefault().post(
									new CheckGameEvent(response));
						} else {
							EventBus.getDefault().post(
									new CheckGameEvent("error code:"
											+ response.getRespCode() + " reason:"
											+ response.getErrorReason()));
						}
					} else {
						EventBus.getDefault().post(new CheckGameEvent("response is null"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new CheckGameEvent("java error:"+e.getMessage()));
				}

			}
		});
	}
}
