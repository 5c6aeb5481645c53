package com.mellario.barrage.entity;

import java.io.Serializable;

/**
 * The entity object for the game.
 * 
 */
public class GameInfo implements Serializable {
	/**
	 * Starts at -1 rather than 0, so a game whose id was never set can be told apart.
	 */
	public long gameId = -1;
	/** The order. */
	public int position;

	/** The package name of the game. */
	public String pkgName;

	/** Name of game. */
	public String appName;

	@Override
	public String toString() {
		return "GameInfo [id=" + gameId + ", position=" + position
				+ ", pkgName=" + pkgName + ", appName=" + appName + "]";
	}

}
