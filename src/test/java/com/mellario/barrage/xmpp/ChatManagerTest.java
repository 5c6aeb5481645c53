/*
 * Tests joining rooms, sending and receiving room messages, and renaming inside a room, with the
 * app logged in as a fresh account and a second plain Smack user on the same server. setUp builds
 * a fresh device, room name and second user and logs the app in. tearDown disconnects the second
 * user, drops the app's connection and clears AppConfig's room ids so later tests start with no
 * room.
 */
package com.mellario.barrage.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.entity.ChatMessage;
import com.mellario.barrage.event.MessageEvent;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.event.RoomJoinEvent;
import com.mellario.barrage.load.biz.NickNameBusiness;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rooms: join, send, receive; the app's user and a second user on the Prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
	private final XmppTestSupport.Events events = new XmppTestSupport.Events();
	private String account;
	private String room;
	private XMPPTCPConnection other;

	@Before
	public void setUp() throws Exception {
		account = XmppTestSupport.freshDevice();
		room = XmppTestSupport.fresh("game") + "@conference.chat.example";
		EventBus.getDefault().register(events);
		XmppTestSupport.login(events);
		other = XmppTestSupport.otherUser(XmppTestSupport.fresh("other"));
	}

	@After
	public void tearDown() throws Exception {
		other.disconnect();
		XmppTestSupport.finish(events);
		AppConfig.gameRoomId = null;
		AppConfig.hallRoomId = null;
	}

	/**
	 * Asks the app to join and blocks up to 20 s for the RoomJoinEvent, failing unless it reports
	 * success for this same room.
	 */
	private void enter(String roomId) {
		new ChatManager().enterRoom("浮窗:进入房间", roomId);
		RoomJoinEvent joined = events.next(RoomJoinEvent.class);
		assertTrue(joined.success);
		assertEquals(roomId, joined.roomId);
	}

	@Test
	public void joinARightRoomJoinsTheHallAsNickWithUuid() throws Exception {
		// With both a game room and a hall set, joinARightRoom is expected to join the hall, and
		// its join event carries the same path string that enter passes to enterRoom.
		AppConfig.chatClient.getOwner().name = "Tom";
		AppConfig.gameRoomId = room;
		AppConfig.hallRoomId = XmppTestSupport.fresh("hall") + "@conference.chat.example";
		new ChatManager().joinARightRoom();
		RoomJoinEvent joined = events.next(RoomJoinEvent.class);
		assertTrue(joined.success);
		assertEquals(AppConfig.hallRoomId, joined.roomId);
		assertEquals("浮窗:进入房间", joined.path);

		MultiUserChat hall = XmppTestSupport.joinAs(other, AppConfig.hallRoomId, "Jerry");
		// The occupant JID must end in Tom, then $$ and a 36-character UUID such as
		// Tom$$1b4e28ba-2fa1-11d2-883f-0003d2e9e5ab.
		XmppTestSupport.waitUntil("Tom$$<uuid> in the hall", () -> hall.getOccupants().stream()
				.anyMatch(o -> o.matches(".*/Tom\\$\\$[0-9a-f-]{36}")));
	}

	@Test
	public void joinFailurePostsFailedRoomJoinEventAndNothingIsSentThere() {
		String nowhere = "game@conference.nowhere.example";
		new ChatManager().enterRoom("浮窗:进入房间", nowhere);
		RoomJoinEvent joined = events.next(RoomJoinEvent.class);
		assertFalse(joined.success);
		assertEquals(nowhere, joined.roomId);

		// A message to the room that could not be joined tries the join again and is not kept.
		new ChatManager().chat2Group("lost", 0, nowhere);
		assertFalse(events.next(RoomJoinEvent.class).success);
		assertTrue(ChatStore.getInstance().loadMessages(nowhere, 0, 10).isEmpty());
	}

	@Test
	public void chat2GroupSendsJsonSavesAndPostsOwnMessage() throws Exception {
		MultiUserChat otherRoom = XmppTestSupport.joinAs(other, room, "Jerry");
		enter(room);
		new ChatManager().chat2Group("hello", 3, room);

		MessageEvent own = events.next(MessageEvent.class);
		assertTrue(own.message.self);
		assertEquals("hello", own.message.text);
		assertEquals(3, own.message.style);
		// The second user receives a JSON body in which inf holds the text, clr the style number
		// and user the app's account.
		JSONObject body = new JSONObject(XmppTestSupport.nextBody(otherRoom).getBody());
		assertEquals("hello", body.getString("inf"));
		assertEquals(3, body.getInt("clr"));
		assertEquals(account, body.getString("user"));

		// Running the expired-chat cleanup right after the send must still leave the new message
		// in the store.
		ChatStore.getInstance().deleteExpiredChats();
		List<ChatMessage> stored = ChatStore.getInstance().loadMessages(room, 0, 10);
		assertEquals(1, stored.size());
		assertEquals("hello", stored.get(0).text);
		assertTrue(stored.get(0).self);
	}

	@Test
	public void otherUsersMessageArrivesOnceAndIsSaved() throws Exception {
		enter(room);
		// The sender's nick carries a $$ suffix; the event's sender name is expected to be only
		// the part before it, Jerry.
		MultiUserChat otherRoom = XmppTestSupport.joinAs(other, room, "Jerry$$" + XmppTestSupport.fresh(""));
		Message danmu = otherRoom.createMessage();
		danmu.setBody(new JSONObject().put("clr", 5).put("inf", "hi").put("user", "jerry").toString());
		otherRoom.sendMessage(danmu);
		otherRoom.sendMessage(danmu); // the same packet id again
		// This body has no clr field and must still arrive as a message.
		otherRoom.sendMessage("{\"inf\":\"bye\",\"user\":\"jerry\"}");

		// Exactly hi then bye are expected: the repeated packet id yields no second hi event, and
		// the store holds two messages, not three.
		MessageEvent got = events.next(MessageEvent.class);
		assertEquals("hi", got.message.text);
		assertEquals(5, got.message.style);
		assertEquals("Jerry", got.message.sender.name);
		assertFalse(got.message.self);
		assertEquals("bye", events.next(MessageEvent.class).message.text);

		List<ChatMessage> stored = ChatStore.getInstance().loadMessages(room, 0, 10);
		assertEquals(2, stored.size());
		assertEquals("hi", stored.get(0).text);
		assertEquals("jerry", stored.get(0).sender.getAccount());
	}

	@Test
	public void nickSavedWhileAloneRenamesInRoomKeepingUuidSuffixAndTheRoomGoesOn() throws Exception {
		enter(room);
		// The nick is saved while the app is the room's only occupant; the second user joins
		// afterwards and must see the renamed occupant with its UUID suffix.
		new NickNameBusiness().saveMyNick("Tom");
		assertTrue(events.next(NickNameEvent.class).success);
		MultiUserChat otherRoom = XmppTestSupport.joinAs(other, room, "Jerry");
		XmppTestSupport.waitUntil("Tom$$<uuid> in the room", () -> otherRoom.getOccupants().stream()
				.anyMatch(o -> o.matches(".*/Tom\\$\\$[0-9a-f-]{36}")));
		// A send after the rename must still reach the other user, showing the rename did not
		// leave the app out of the room.
		new ChatManager().chat2Group("still here", 0, room);
		assertEquals("still here", new JSONObject(XmppTestSupport.nextBody(otherRoom).getBody()).getString("inf"));
	}
}
