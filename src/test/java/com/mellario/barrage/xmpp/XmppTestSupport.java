package com.mellario.barrage.xmpp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.LoginEvent;
import com.mellario.barrage.event.MessageEvent;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.event.RoomJoinEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared set-up for the chat tests against the Prosody on chat.example:5222. */
public class XmppTestSupport {
	static final String PASSWORD = "secret";

	/** A never-used name, so each test starts with an account and a room of its own. */
	static String fresh(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 12);
	}

	/**
	 * A device with a new id (so a new chat account) and mounted external storage, set up by the
	 * app's own AppConfig.initialize; no connection and no room left from an earlier test (views
	 * of earlier tests that stay on EventBus join AppConfig's room on each LoginEvent).
	 */
	static String freshDevice() {
		dropConnection();
		AppConfig.gameRoomId = null;
		AppConfig.hallRoomId = null;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(fresh("core"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.initialize(app);
		return AppConfig.chatClient.getOwner().getAccount();
	}

	/** As the app closes its connection, then forgets it, so the next reConnect builds a new one. */
	static void dropConnection() {
		ConnectManager manager = ConnectManager.getInstance();
		if (manager.connection != null) {
			manager.weakDestory();
			manager.disconnect();
			manager.connection = null;
		}
	}

	/**
	 * Ends a test: the connection goes, and the main looper runs what is still posted to it
	 * (EventBus delivers main-thread events through one message at a time; a message dropped
	 * with the looper at the end of a test would stop those deliveries for later tests).
	 */
	static void finish(Events events) {
		EventBus.getDefault().unregister(events);
		dropConnection();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the device's account in the way the floating icon does. */
	static void login(Events events) {
		new AccountBusiness().checkInitAccount("浮窗");
		assertTrue(events.next(LoginEvent.class).success);
	}

	/** A plain Smack connection to the chat server, not logged in. */
	static XMPPTCPConnection plainConnection() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setReconnectionAllowed(false);
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.connect();
		return conn;
	}

	/** A second user: a plain Smack connection with an account of its own. */
	static XMPPTCPConnection otherUser(String account) throws Exception {
		XMPPTCPConnection conn = plainConnection();
		AccountManager.getInstance(conn).createAccount(account, PASSWORD);
		conn.login(account, PASSWORD);
		return conn;
	}

	static MultiUserChat joinAs(XMPPTCPConnection conn, String room, String nick) throws Exception {
		MultiUserChat muc = new MultiUserChat(conn, room);
		muc.join(nick);
		return muc;
	}

	/** The next room message with a body (the subject sent on join has none). */
	static Message nextBody(MultiUserChat muc) {
		long end = System.currentTimeMillis() + 10000;
		Message m;
		while ((m = muc.nextMessage(Math.max(1, end - System.currentTimeMillis()))) != null) {
			if (m.getBody() != null) {
				return m;
			}
		}
		fail("no message in " + muc.getRoom());
		return null;
	}

	/** Runs the main looper until the condition holds, for up to 20 s. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Collects the chat events the app posts; register it on EventBus.getDefault(). */
	public static class Events {
		private final List<Object> got = new ArrayList<Object>();

		public void onEvent(LoginEvent e) {
			add(e);
		}

		public void onEvent(NickNameEvent e) {
			add(e);
		}

		public void onEvent(RoomJoinEvent e) {
			add(e);
		}

		public void onEvent(MessageEvent e) {
			add(e);
		}

		private synchronized void add(Object e) {
			got.add(e);
		}

		private synchronized <T> T take(Class<T> type) {
			for (int i = 0; i < got.size(); i++) {
				if (type.isInstance(got.get(i))) {
					return type.cast(got.remove(i));
				}
			}
			return null;
		}

		/** Waits up to 20 s for the next event of this type, running the main looper meanwhile. */
		<T> T next(Class<T> type) {
			final Object[] found = new Object[1];
			waitUntil(type.getSimpleName(), () -> (found[0] = take(type)) != null);
			return type.cast(found[0]);
		}
	}
}
