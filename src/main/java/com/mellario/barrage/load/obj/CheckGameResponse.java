/*
 * Reply to the checkgame request, holding a tagged game count and a tagged list of GameItem; the
 * two are set separately, so nothing here keeps the count equal to the list size.
 */
package com.mellario.barrage.load.obj;

import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

import java.util.ArrayList;

public class CheckGameResponse extends BaseResponse {

	@FieldAnnotation(tag = 51012033)
	private int gameCount;

	@FieldAnnotation(tag = 51012034)
	private ArrayList<GameItem> gameList;

	public int getGameCount() {
		return gameCount;
	}

	public ArrayList<GameItem> getGameList() {
		return gameList;
	}

	public void setGameCount(int gameCount) {
		this.gameCount = gameCount;
	}

	public void setGameList(ArrayList<GameItem> gameList) {
		this.gameList = gameList;
	}
}
