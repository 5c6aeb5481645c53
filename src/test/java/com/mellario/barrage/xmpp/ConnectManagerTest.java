/*
 * Checks that the app's connection manager reconnects and logs in again after the server closes
 * its stream. The app logs in on a fresh device, a second connection logs in as the same account,
 * and the test waits up to 20 s for the app to be logged in on a new stream.
 */
package com.mellario.barrage.xmpp;

import com.mellario.barrage.config.AppConfig;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connection comes back, logged in, after the server closes it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {
	private final XmppTestSupport.Events events = new XmppTestSupport.Events();

	@Before
	public void setUp() {
		XmppTestSupport.freshDevice();
		EventBus.getDefault().register(events);
	}

	@After
	public void tearDown() {
		XmppTestSupport.finish(events);
	}

	@Test
	public void reconnectsAndLogsInAgainAfterServerClosesTheStream() throws Exception {
		XmppTestSupport.login(events);
		final XMPPConnection app = ConnectManager.getInstance().getConnect();
		// The stream id before the kick; a different id later on the same connection object shows
		// a new stream was opened and logged into.
		final String stream = app.getConnectionID();

		// A second login with the same resource makes the server close the app's stream.
		XMPPTCPConnection kicker = XmppTestSupport.plainConnection();
		kicker.login(AppConfig.chatClient.getOwner().getAccount(), AppConfig.getDefaultPassword(), "Smack");

		XmppTestSupport.waitUntil("a new logged-in stream", () -> ConnectManager.getInstance().isLogined()
				&& !stream.equals(app.getConnectionID()));
		kicker.disconnect();
	}
}
