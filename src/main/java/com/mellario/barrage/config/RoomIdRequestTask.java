/*
 * Fetches the room id for one package through the resolver's data loader and reports the outcome
 * to the resolver's listener. A success or either of two specific error reasons becomes
 * onRoomIdResult. A null response or any exception becomes onRoomIdError. Any other error response
 * produces no callback. Callbacks run on whatever thread runs this task.
 */
package com.mellario.barrage.config;

import android.util.Log;

import com.mellario.barrage.load.obj.AbsReqData;
import com.mellario.barrage.load.obj.RoomIDRequest;
import com.mellario.barrage.load.obj.RoomIDResponse;
import com.mellario.barrage.log.LogReporter;

class RoomIdRequestTask implements Runnable {
    /**
     * The listener and loader are read from the resolver when the task runs, so a listener set
     * after scheduling still gets the result, and a null listener drops it.
     */
    final RoomIdResolver resolver;
    private final int requestType;
    private final String packageName;
    private final String appName;

    RoomIdRequestTask(RoomIdResolver resolver, String packageName, String appName, int requestType) {
        this.resolver = resolver;
        this.packageName = packageName;
        this.appName = appName;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        RoomIDRequest request = new RoomIDRequest();
        request.setPkg(packageName);
        request.setAppName(appName);
        Log.i("hdt", "请求房间号:" + appName);
        try {
            // The call blocks until the loader returns, and the result is cast directly to
            // RoomIDResponse.
            RoomIDResponse response = (RoomIDResponse) resolver.dataLoader.load(request, 2000, 3000);
            if (response != null) {
                // On success the error reason is passed as null.
                if (response.getRespCode() == 2000) { // 成功，有房间号
                    if (resolver.resultListener != null) {
                        resolver.resultListener.onRoomIdResult(
                                response.getRespCode(),
                                null,
                                response.getRoomID(),
                                response.getCommonRoomID(),
                                packageName,
                                requestType);
                    }
                } else if (response.getRespCode() == 3000) { // 错误
                    // Only these two reasons are forwarded. Other reasons with code 3000, and any
                    // code other than 2000 or 3000, end without a callback, so callers cannot rely
                    // on always hearing back.
                    if ("10004".equals(response.getErrorReason())
                            || "10005".equals(response.getErrorReason())) {
                        if (resolver.resultListener != null) {
                            resolver.resultListener.onRoomIdResult(
                                    response.getRespCode(),
                                    response.getErrorReason(),
                                    response.getRoomID(),
                                    response.getCommonRoomID(),
                                    packageName,
                                    requestType);
                        }
                    }
                }
            } else {
                if (resolver.resultListener != null) {
                    resolver.resultListener.onRoomIdError("Response is null!");
                }
            }
            // Runs even after a null response, but only when the data came from the network and
            // the package is the app's own; a null packageName throws here and is reported through
            // onRoomIdError.
            if (request.source == AbsReqData.DATA_FROM_NET && packageName.equals(AppConfig.packageName)) {
                LogReporter.logDeviceInfo();
            }
        } catch (Exception e) {
            if (resolver.resultListener != null) {
                // getMessage() can be null, giving "java error:null".
                resolver.resultListener.onRoomIdError("java error:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }
}
