/*
 * Asks the server for activity data sized to the screen, on a background task. Results go out on
 * the default EventBus as an ActivityEvent and are never returned to the caller. The event carries
 * either the response object or an error string; the string says whether the failure was a server
 * code, a null response or an exception.
 */
package com.mellario.barrage.load.biz;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.event.ActivityEvent;
import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.load.obj.ActivityRequset;
import com.mellario.barrage.load.obj.ActivityResponse;
import com.mellario.barrage.network.HttpRequester;

import de.greenrobot.event.EventBus;

/**
 * 获取活动
 */
public class ActivityBusiness {

	/**
	 * Built once per instance and reused by every queryActivity call on that instance.
	 */
	IDataLoader dataLoader = null;

	public ActivityBusiness() {
		dataLoader = new DataLoader(new HttpRequester());
	}

	/**
	 * Runs on TaskExecutor and reports every outcome as an ActivityEvent passed to EventBus.getDefault().post: the
	 * response on code 2000, otherwise an error text.
	 */
	public void queryActivity() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				ActivityRequset activityRequset = new ActivityRequset();
				// Narrowing casts to short keep only the low 16 bits; a screen size such as 1920
				// fits unchanged.
				activityRequset.setHight((short) AppConfig.screenHeight);
				activityRequset.setWidth((short) AppConfig.screenWidth);
				try {
					ActivityResponse response = (ActivityResponse) dataLoader
							.load(activityRequset, IDataLoader.SUCCESS);
					// A null response and a non-SUCCESS code both become error-string events, so
					// subscribers always receive exactly one event per call.
					if (response != null) {
						if (response.getRespCode() == IDataLoader.SUCCESS) {
							EventBus.getDefault().post(
									new ActivityEvent(response));
						} else {
							EventBus.getDefault().post(
									new ActivityEvent("error code:"
											+ response.getRespCode() + " reason:"
											+ response.getErrorReason()));
						}
					} else {
						EventBus.getDefault().post(new ActivityEvent("response is null"));
					}
				} catch (Exception e) {
					// Catching Exception here stops the runnable from dying silently on the
					// executor and still yields an event.
					e.printStackTrace();
					EventBus.getDefault().post(new ActivityEvent("java error:"+e.getMessage()));
				}

			}
		});
	}
}
