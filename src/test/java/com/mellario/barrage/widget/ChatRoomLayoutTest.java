/*
 * Checks the chat room window that the panel's talk button opens. It shows the messages a peer
 * sends, and after being reopened it holds the newest twenty. Pulling the list down loads older
 * messages, and a button switches between the game's room and the hall. The app service is started
 * for a game package, so a game room exists besides the hall.
 */
package com.mellario.barrage.widget;

import static com.mellario.barrage.widget.FloatWindows.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.entity.ChatMessage;
import com.mellario.barrage.event.MessageEvent;
import com.mellario.barrage.util.AppUtils;
import com.mellario.opensky.barrage.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The panel's talk button: the chat room window over a game. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomLayoutTest {

	@Before
	public void setUp() throws Exception {
		FloatWindows.setUp();
	}

	@After
	public void tearDown() {
		FloatWindows.tearDown();
	}

	private static ChatRoomLayout openChat() {
		tap(find(DeskIcon.class));
		click(button(R.string.btn_talk));
		return find(ChatRoomLayout.class);
	}

	private static List<String> shown(ChatRoomLayout chat) {
		// Reads the messages straight from the list's adapter, in adapter order, by their text.
		ListAdapter list = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			texts.add(((ChatMessage) list.getItem(i)).text);
		}
		return texts;
	}

	/**
	 * Inclusive at both ends: messages(6, 25) gives m6 to m25, twenty items.
	 */
	private static List<String> messages(int from, int to) {
		List<String> texts = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			texts.add("m" + i);
		}
		return texts;
	}

	@Test
	public void chatShowsTheRoomsMessagesOlderOnesOnPullAndSwitchesBetweenGameRoomAndHall() throws Exception {
		AppConfig.chatClient.getOwner().name = "Overlay";
		AppUtils.startAppService(app(), "com.example.game.snake");
		runStartedServices();
		waitForRoom(HALL);
		Peer bob = new Peer(HALL, "Bob$$peer");
		try {
			ChatRoomLayout chat = openChat();
			// An event with no message must be ignored without error.
			chat.onEventMainThread(new MessageEvent()); // one without a message is passed over
			for (int i = 1; i <= 25; i++) {
				bob.send("m" + i);
			}
			waitFor("the messages", () -> shown(chat).contains("m25"));
		} finally {
			bob.close();
		}

		// Tapping the icon closes the chat. Opening it again shows the newest twenty of the 25
		// messages, m6 to m25.
		tap(find(DeskIcon.class));
		ChatRoomLayout chat = openChat();
		assertEquals(messages(6, 25), shown(chat));
		View list = chat.findViewById(R.id.listview);
		// Dragging the list's parent down from y 10 to y 1000 is the pull that asks for older
		// messages.
		drag((View) list.getParent(), 10, 10, 10, 1000);
		waitFor("older messages", () -> shown(chat).contains("m1"));
		List<String> all = shown(chat);
		// Other entries may sit before these, so only the last 25 are compared; they must be m1 to
		// m25 in order.
		assertEquals(messages(1, 25), all.subList(all.size() - 25, all.size()));

		TextView title = chat.findViewById(R.id.txt_title);
		TextView change = chat.findViewById(R.id.btn1);
		assertEquals(app().getString(R.string.hall), title.getText().toString());
		click(change);
		// The game room's title is its package name with dots turned into underscores.
		waitFor("the game room", () -> "com_example_game_snake".equals(title.getText().toString()));
		// In the game room the button offers to return to the hall; back in the hall it offers to
		// join the room.
		assertEquals(app().getString(R.string.return_hall), change.getText().toString());
		click(change);
		waitFor("the hall", () -> app().getString(R.string.hall).equals(title.getText().toString()));
		assertEquals(app().getString(R.string.join_room), change.getText().toString());
	}
}
