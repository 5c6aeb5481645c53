/*
 * Starts MopoService as the app does and checks the floats and the room ids kept in AppConfig. A
 * game package brings the desk icon, the danmu view, a game room and the hall; a later non-game
 * package clears the game room but keeps the hall. On home, startMopo with 5002 shows both floats
 * with only the hall, and 5003 removes them.
 */
package com.mellario.barrage.service;

import static com.mellario.barrage.widget.FloatWindows.*;
import static org.junit.Assert.*;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.widget.DeskIcon;
import com.mellario.barrage.widget.FloatWindows;
import com.mellario.barrage.widget.MyDanmuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MopoService, started with the intents the app sends it: the floats over a game and over home. */
@RunWith(RobolectricTestRunner.class)
public class MopoServiceTest {

	@Before
	public void setUp() throws Exception {
		FloatWindows.setUp();
	}

	@After
	public void tearDown() {
		FloatWindows.tearDown();
	}

	@Test
	public void gameLaunchFloatsIconAndDanmuAndTheChatLogsInAndJoinsTheGamesHall() throws Exception {
		dropChat();
		AppUtils.startAppService(app(), "com.example.game.snake");
		runStartedServices();
		assertNotNull(find(DeskIcon.class));
		assertNotNull(find(MyDanmuView.class));
		// The room ids are asserted only after the wait, since they are set after the launch
		// returns.
		waitForRoom(HALL);
		assertEquals(SNAKE_ROOM, AppConfig.gameRoomId);
		assertEquals(HALL, AppConfig.hallRoomId);

		// An app (3000/10004) has no room and brings no hall: the hall stays known.
		AppUtils.startAppService(app(), "com.example.app.notes");
		runStartedServices();
		waitFor("the app's answer", () -> AppConfig.gameRoomId == null);
		assertEquals(HALL, AppConfig.hallRoomId);
	}

	@Test
	public void homeFloatsWithTheHallOnlyAndPauseTakesTheFloatsDown() throws Exception {
		// Home brings the floats but no game room, so gameRoomId stays null once the hall is
		// known.
		startMopo(5002);
		waitFor("the rooms", () -> HALL.equals(AppConfig.hallRoomId));
		assertNull(AppConfig.gameRoomId);
		assertNotNull(find(DeskIcon.class));
		assertNotNull(find(MyDanmuView.class));

		// The floats are checked right after the call, with no wait, so they must be gone by the
		// time startMopo returns.
		startMopo(5003);
		assertNull(find(DeskIcon.class));
		assertNull(find(MyDanmuView.class));
	}
}
