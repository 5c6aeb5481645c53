/*
 * Wraps a list of loaded games; the getter returns the same list reference that was passed in.
 */
package com.mellario.barrage.event;

import com.mellario.barrage.entity.GameInfo;

import java.util.ArrayList;

public class LoadGameEvent {
	private ArrayList<GameInfo> games;

	public LoadGameEvent(ArrayList<GameInfo> gs) {
		games = gs;
	}

	public ArrayList<GameInfo> getGames() {
		return games;
	}
}
