/*
 * Starts MopoService with service id 5002 and waits until the app has joined the hall. A second
 * user then sends a message there, and the test waits until the floating danmu view draws it after
 * the sender's nick.
 */
package com.mellario.barrage.widget;

import static com.mellario.barrage.widget.FloatWindows.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The danmu float over the screen. */
@RunWith(RobolectricTestRunner.class)
public class MyDanmuViewTest {

	@Before
	public void setUp() throws Exception {
		FloatWindows.setUp();
	}

	@After
	public void tearDown() {
		FloatWindows.tearDown();
	}

	@Test
	public void messagesOfTheJoinedRoomCrossTheFloatAfterTheSendersNick() throws Exception {
		startMopo(5002);
		waitForRoom(HALL);
		// Only the part of this nick before $$ is expected in the drawn text, followed by the
		// full-width colon.
		Peer bob = new Peer(HALL, "Bob$$peer");
		try {
			bob.send("hi all");
			waitFor("the danmu", () -> drawnTexts(find(MyDanmuView.class)).contains("Bob：hi all"));
		} finally {
			bob.close();
		}
	}
}
