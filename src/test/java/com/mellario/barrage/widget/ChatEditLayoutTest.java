/*
 * Opens the send window from the floating panel while a peer sits in the hall. It checks that a
 * coloured message reaches the peer as JSON with its text and colour, and that the field is
 * cleared after sending. It also checks that the colour guide appears the first time only.
 * FloatWindows sets up and tears down the floating-window environment around the test.
 */
package com.mellario.barrage.widget;

import static com.mellario.barrage.widget.FloatWindows.*;
import static org.junit.Assert.*;

import com.mellario.barrage.config.AppConfig;
import com.mellario.opensky.barrage.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The panel's send button: the danmu input window and what it sends to the room. */
@RunWith(RobolectricTestRunner.class)
public class ChatEditLayoutTest {

	@Before
	public void setUp() throws Exception {
		FloatWindows.setUp();
	}

	@After
	public void tearDown() {
		FloatWindows.tearDown();
	}

	@Test
	public void sendPutsTheTextInItsColourIntoTheRoomAndTheColourGuideShowsOnce() throws Exception {
		AppConfig.chatClient.getOwner().name = "Overlay";
		startMopo(5002);
		waitForRoom(HALL);
		Peer bob = new Peer(HALL, "Bob$$peer");
		try {
			tap(find(DeskIcon.class));
			click(button(R.string.btn_send));
			ChatEditLayout input = find(ChatEditLayout.class);
			assertNotNull(guide(R.drawable.guide_select_color));

			click(input.btnColor);
			// Colour buttons carry their ARGB value as the view tag, so the red swatch is found by
			// 0xffff3333.
			click(input.findViewWithTag(0xffff3333));
			input.editText.setText("hello");
			click(input.btnSend);
			waitFor("the danmu in the room", () -> !bob.received.isEmpty());
			JSONObject danmu = new JSONObject(bob.received.get(0));
			// The message arrives as JSON: inf holds the text, and clr holds the colour as an int.
			assertEquals("hello", danmu.getString("inf"));
			assertEquals(0xffff3333, danmu.getInt("clr"));
			assertEquals("", input.getEditText());

			// A tap on the icon closes the input window and its guide. Opening the window again
			// must not bring the guide back.
			tap(find(DeskIcon.class));
			assertNull(find(ChatEditLayout.class));
			assertNull(guide(R.drawable.guide_select_color));
			tap(find(DeskIcon.class));
			click(button(R.string.btn_send));
			assertNotNull(find(ChatEditLayout.class));
			assertNull(guide(R.drawable.guide_select_color));
		} finally {
			bob.close();
		}
	}
}
