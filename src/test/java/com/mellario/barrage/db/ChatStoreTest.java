/*
 * Tests the shared ChatStore singleton through a room named by a random UUID, so messages saved by
 * other tests or earlier runs never mix in; save() stores one message per call with a fixed
 * sender.
 */
package com.mellario.barrage.db;

import static org.junit.Assert.assertEquals;

import com.mellario.barrage.entity.ChatMessage;
import com.mellario.barrage.entity.UserInfo;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored chat history: paging and expiry. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
	private final String room = UUID.randomUUID() + "@conference.chat.example";

	private void save(String text, long time) {
		ChatMessage m = new ChatMessage();
		m.text = text;
		m.timestamp = time;
		m.roomId = room;
		m.sender = new UserInfo("Jerry", "jerry");
		ChatStore.getInstance().saveChat(m);
	}

	private static String texts(List<ChatMessage> page) {
		StringBuilder sb = new StringBuilder();
		for (ChatMessage m : page) {
			sb.append(m.text);
		}
		return sb.toString();
	}

	@Test
	public void loadMessagesPagesBackwardsOldestFirst() {
		long now = System.currentTimeMillis();
		for (String text : new String[] { "1", "2", "3", "4", "5" }) {
			save(text, now);
		}
		List<ChatMessage> last = ChatStore.getInstance().loadMessages(room, 0, 2);
		// loadMessages with 0 returns the newest page, oldest first: of messages 1 to 5, the last
		// two read "45".
		assertEquals("45", texts(last));
		// Passing the rowId of "4", the oldest message shown, fetches the two before it, "23".
		assertEquals("23", texts(ChatStore.getInstance().loadMessages(room, last.get(0).rowId, 2)));
	}

	@Test
	public void deleteExpiredChatsDropsThoseOlderThanTwoDays() {
		// Two days in milliseconds is 172,800,000; the two messages sit one minute on either side
		// of that age.
		long twoDays = 2 * 86400 * 1000L;
		save("old", System.currentTimeMillis() - twoDays - 60000);
		save("recent", System.currentTimeMillis() - twoDays + 60000);
		ChatStore.getInstance().deleteExpiredChats();
		assertEquals("recent", texts(ChatStore.getInstance().loadMessages(room, 0, 10)));
	}
}
