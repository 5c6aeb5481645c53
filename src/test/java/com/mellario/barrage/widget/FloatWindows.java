package com.mellario.barrage.widget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.service.GuardService;
import com.mellario.barrage.service.MopoService;
import com.mellario.barrage.xmpp.ChatManager;
import com.mellario.barrage.xmpp.ConnectManager;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the tests of the floating windows share: the system's part in starting the services the
 * app asks for, the windows on screen, taps, bounded waits, and a second chat user in a room.
 */
public final class FloatWindows {

	public static final String HALL = "hall@conference.chat.example";

	public static final String SNAKE_ROOM = "com_example_game_snake@conference.chat.example";

	/** One chat account for these tests, so runs elsewhere on this Prosody do not log it out. */
	private static final String ACCOUNT = "overlay-" + UUID.randomUUID();

	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	private FloatWindows() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The test's chat account; a connection that an earlier test left logged out goes, because
	 * Smack 4.0 would log its old account back in on the next connect, with no LoginEvent.
	 */
	public static void setUp() throws Exception {
		AppConfig.chatClient.getOwner().setAccount(ACCOUNT);
		// As in a new process: no rooms known before MopoService asks for them.
		AppConfig.gameRoomId = null;
		AppConfig.hallRoomId = null;
		if (!ConnectManager.getInstance().isLogined()) {
			dropChat();
		}
	}

	/** Ends the chat connection as the app does, so the next login starts from scratch. */
	public static void dropChat() throws Exception {
		ConnectManager.getInstance().destory();
		waitFor("the connection to go", () -> {
			try {
				ConnectManager.getInstance().getConnect();
				return false;
			} catch (RuntimeException gone) {
				return true;
			}
		});
	}

	/** Stops the started services, as the system does when it ends the process. */
	public static void stopServices() {
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the started services, which takes their windows down, and leaves the chat rooms. */
	public static void tearDown() {
		stopServices();
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		for (View v : all()) {
			wm.removeViewImmediate(v);
		}
		EventBus.getDefault().unregister(app());
		shadowOf(Looper.getMainLooper()).idle();
		ConnectManager.getInstance().weakDestory();
	}

	public static List<View> all() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
	}

	public static <T extends View> T find(Class<T> type) {
		for (View v : all()) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}

	/** The view under root that shows this text. */
	public static View withText(View root, int text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, app().getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The floating guide that shows this picture. */
	public static View guide(int drawable) {
		for (View v : all()) {
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable) {
				return v;
			}
		}
		return null;
	}

	/** The panel's button with this title. */
	public static View button(int title) {
		return button(app().getString(title));
	}

	public static View button(String text) {
		DragSwitch panel = find(DragSwitch.class);
		for (int i = 0; i < panel.getChildCount(); i++) {
			TextView t = panel.getChildAt(i).findViewById(R.id.txt_title);
			if (text.contentEquals(t.getText())) {
				return panel.getChildAt(i);
			}
		}
		return null;
	}

	/** Does what the system does with the services the app started: creates each once and hands it every intent. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = intent.getComponent().getClassName().equals(MopoService.class.getName())
					? MopoService.class : GuardService.class;
			ServiceController<? extends Service> controller = services.get(type);
			if (controller == null) {
				controller = Robolectric.buildService(type, intent).create();
				services.put(type, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
	}

	public static void startMopo(int serviceId) {
		app().startService(new Intent(app(), MopoService.class).putExtra("service_id", serviceId));
		runStartedServices();
	}

	/** Idles the main looper and runs started services until the condition holds; fails after 30 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			settle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits until the chat has joined the room (after logging in when it had not) on this test's
	 * connection; a join that an earlier test left running is not in ChatManager.groups.
	 */
	public static void waitForRoom(String room) throws Exception {
		waitFor("joining " + room, () -> room.equals(ChatManager.lastRoomID)
				&& ChatManager.groups.get(room) != null && ChatManager.groups.get(room).isJoined());
	}

	/** A finger down at (x, y), moved and lifted at (x2, y2), in screen pixels. */
	public static void drag(View v, float x, float y, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}

	public static void tap(View v) {
		drag(v, 1, 1, 1, 1);
	}

	/** A click on a button, then what the main thread and the services do with it. */
	public static void click(View v) {
		v.performClick();
		settle();
	}

	/** Runs what is posted to the main thread and the intents sent to the services. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	/** The texts the view draws on its next frame. */
	public static List<String> drawnTexts(View v) {
		final List<String> texts = new ArrayList<>();
		v.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** Another user of the app, in a room: it sends as the app does and keeps what others send. */
	public static class Peer {
		final XMPPTCPConnection connection;
		final MultiUserChat room;
		public final List<String> received = new CopyOnWriteArrayList<>();

		public Peer(String roomJid, final String nick) throws Exception {
			ConnectionConfiguration config = new ConnectionConfiguration("chat.example", 5222);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			connection = new XMPPTCPConnection(config);
			connection.connect();
			String user = "peer-" + UUID.randomUUID();
			AccountManager.getInstance(connection).createAccount(user, "123456");
			connection.login(user, "123456", "peer");
			room = new MultiUserChat(connection, roomJid);
			room.addMessageListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Message m = (Message) packet;
					if (m.getBody() != null && !m.getFrom().endsWith("/" + nick)) {
						received.add(m.getBody());
					}
				}
			});
			room.join(nick);
		}

		/** Sends a danmu as the app does: a JSON body with colour, text and account. */
		public void send(String text) throws Exception {
			room.sendMessage("{\"clr\":-1,\"inf\":\"" + text + "\",\"user\":\"peer\",\"cid\":\"mopo\"}");
		}

		public void close() throws Exception {
			connection.disconnect();
		}
	}
}
