/*
 * Uploads a log byte array to the server synchronously on the caller's thread, tagged with the
 * account name of the current chat user and the channel id. It posts no event and returns nothing.
 */
package com.mellario.barrage.load.biz;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.load.obj.UploadLogResponse;
import com.mellario.barrage.load.obj.UploadLogRequest;
import com.mellario.barrage.network.HttpRequester;

/**
 * 日志上传
 */
public class LogUpdaeBusiness {
	static IDataLoader dataLoader = null;
	
	public static void uploadLog(byte[] data){
		// Lazily creates one loader shared by all calls. The check is unsynchronized, so
		// concurrent first calls may each create one.
		if (dataLoader == null){
			dataLoader = new DataLoader(new HttpRequester());
		}
		UploadLogRequest request = new UploadLogRequest();
		request.setLog_data(data);
		request.setUserid(AppConfig.chatClient.getOwner().getAccount());
		request.setChannelId(AppConfig.getCid());
		// Blocks until the request completes. Nothing here catches exceptions from getOwner or
		// load, so they reach the caller.
		UploadLogResponse response = (UploadLogResponse)dataLoader.load(request);
	}
}
