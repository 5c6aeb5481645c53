/*
 * Request with no fields of its own to the nickname endpoint, answered by NickRandomResponse, with
 * no cache file name.
 */
package com.mellario.barrage.load.obj;

/** 随机生成昵称的协议 */
public class NickRandomRequest extends BaseRequest {
	@Override
	public String getCacheFileName() {
		return null;
	}

	@Override
	public long getCacheKeepTime() {
		return 0;
	}

	@Override
	public String getProtocolUrl() {
		return "/barrage/nickname";
	}

	@Override
	public Class<?> getResponseClazz() {
		return NickRandomResponse.class;
	}
}
