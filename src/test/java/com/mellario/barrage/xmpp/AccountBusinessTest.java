/*
 * Exercises account registration, login and nickname storage against a live chat server. Each test
 * gets a fresh device id, so a fresh account. An XmppTestSupport.Events registered on EventBus in
 * setUp collects what the app posts, and tearDown unregisters it and drops the connection.
 */
package com.mellario.barrage.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.LoginEvent;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.load.biz.NickNameBusiness;
import com.mellario.barrage.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts and nicknames against the Prosody on chat.example. */
@RunWith(RobolectricTestRunner.class)
public class AccountBusinessTest {
	private final XmppTestSupport.Events events = new XmppTestSupport.Events();
	private String account;

	@Before
	public void setUp() {
		account = XmppTestSupport.freshDevice();
		EventBus.getDefault().register(events);
	}

	@After
	public void tearDown() {
		XmppTestSupport.finish(events);
	}

	@Test
	public void firstStartRegistersLogsInAndStoresAccountLaterStartOnlyLogsIn() throws Exception {
		// Records every Registration packet sent on each connection created from here on, so the
		// test can count how many registrations two logins perform.
		final List<Packet> registrations = new CopyOnWriteArrayList<Packet>();
		ConnectionCreationListener spy = conn -> conn.addPacketSendingListener(registrations::add,
				new PacketTypeFilter(Registration.class));
		XMPPConnection.addConnectionCreationListener(spy);
		try {
			XmppTestSupport.login(events);
			assertEquals(1, registrations.size());
			XMPPConnection conn = ConnectManager.getInstance().getConnect();
			assertTrue("TLS", conn.isSecureConnection());
			// Reads Smack's private collector list by reflection; zero shows no reply collector
			// was left registered once login finished.
			Field collectors = XMPPConnection.class.getDeclaredField("collectors");
			collectors.setAccessible(true);
			assertEquals("reply collectors left", 0, ((Collection<?>) collectors.get(conn)).size());
			// The account file may not be written yet when login reports success, so the test
			// waits for it to be non-empty before comparing.
			XmppTestSupport.waitUntil("stored account", () -> AppConfig.getAccountFile().length() > 0);
			assertEquals(account, AppUtils.getDanmuSettings().getString("set_account_regist", ""));
			assertEquals(account, new String(AppUtils.readFileBytes(AppConfig.getAccountFile())));

			// After the connection is dropped, a second login must reuse the stored account, so
			// the registration count stays at one.
			XmppTestSupport.dropConnection();
			XmppTestSupport.login(events);
			assertEquals(1, registrations.size());
		} finally {
			XMPPConnection.removeConnectionCreationListener(spy);
		}
	}

	@Test
	public void noServerEndsInLoginFailed() {
		String address = AppConfig.chatServerAddress;
		// Points the app at port 1 of the chat host, where the test expects no chat service, and
		// reinitializes so AppConfig picks the address up; the finally block restores it and
		// reinitializes again for later tests.
		AppConfig.chatServerAddress = "chat.example:1";
		try {
			AppConfig.initialize(AppConfig.appContext);
			new AccountBusiness().checkInitAccount("浮窗");
			assertFalse(events.next(LoginEvent.class).success);
		} finally {
			AppConfig.chatServerAddress = address;
			AppConfig.initialize(AppConfig.appContext);
		}
	}

	@Test
	public void registeringAnExistingAccountCountsAsRegistered() throws Exception {
		// The second-user helper creates the device's own account on the server first, so regist
		// meets an existing account and is still expected to return true.
		XmppTestSupport.otherUser(account).disconnect();
		ConnectManager.getInstance().init(AppConfig.chatClient);
		assertTrue(new AccountBusiness().regist(AppConfig.chatClient));
	}

	@Test
	public void savedNickIsKeptInVCardAndLocallyAndReadBack() throws Exception {
		XmppTestSupport.login(events);
		new NickNameBusiness().saveMyNick("Tom");
		// Code 1 marks the save event; the network read below must post another event with code 2.
		NickNameEvent saved = events.next(NickNameEvent.class);
		assertEquals(1, saved.code);
		assertTrue(saved.success);
		assertEquals("Tom", saved.nickName);
		assertEquals("Tom", AppConfig.chatClient.getOwner().name);
		assertEquals("Tom", new NickNameBusiness().queryMyNickFromLocal());

		assertEquals("Tom", new NickNameBusiness().queryMyNickFromNet());
		NickNameEvent read = events.next(NickNameEvent.class);
		assertEquals(2, read.code);
		assertEquals("Tom", read.nickName);
	}
}
