/*
 * Request to the checkgame endpoint that carries a tagged list of AppItem and names
 * CheckGameResponse as its response class.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

import java.util.ArrayList;

public class CheckGameRequset extends BaseRequest {

	@FieldAnnotation(tag = 51010027)
	private ArrayList<AppItem> gameList;

	@Override
	public String getCacheFileName() {
		// For this URL the name comes out as "_barrage_checkgame"; the colon removal changes
		// nothing here.
		return this.getProtocolUrl().replace("/", "_").replace(":", "");
	}

	@Override
	public long getCacheKeepTime() {
		return 0;
	}

	public ArrayList<AppItem> getGameList() {
		return gameList;
	}

	@Override
	public String getProtocolUrl() {
		return "/barrage/checkgame";
	}

	@Override
	public Class<?> getResponseClazz() {
		return CheckGameResponse.class;
	}

	public void setGameList(ArrayList<AppItem> gameList) {
		this.gameList = gameList;
	}
}
