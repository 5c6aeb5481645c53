/*
 * Calls each business class's request against the backend, or against a local HttpServer where the
 * test shapes the answers itself, and collects results from the EventBus default bus through
 * Events or from RoomIdCallback through Rooms. The event wait idles the Robolectric main looper
 * between polls so that events delivered on the main thread arrive, and tearDown idles it once
 * more before unregistering. Tests that change AppConfig.barrageServerAddress rely on tearDown to
 * put it back.
 */
package com.mellario.barrage.load.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.RoomIdCallback;
import com.mellario.barrage.config.RoomIdResolver;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.event.ActivityEvent;
import com.mellario.barrage.event.FeedbackEvent;
import com.mellario.barrage.event.LoadGameEvent;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.event.UpdateEvent;
import com.mellario.barrage.load.obj.ActivityItemResponse;
import com.mellario.barrage.load.obj.UpdateResponse;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.util.AppUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The backend requests, each started from its business class as the app calls it, against the
 * stand-in backend (stubs/backend) that the build starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {

	/** Receives every event posted on the default bus. */
	public static class Events {
		/**
		 * Unbounded, so adding an event never blocks the posting thread; await drains the queue in
		 * arrival order.
		 */
		final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

		/**
		 * onEvent is the handler name this EventBus looks for, and the Object parameter matches
		 * every posted type.
		 */
		public void onEvent(Object event) {
			queue.add(event);
		}
	}

	/** Receives the room id answers. */
	static class Rooms implements RoomIdCallback {
		final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

		@Override
		public void onRoomIdError(String error) {
			// An error is a one-element array, which is how the tests tell it apart from a
			// six-element result.
			queue.add(new Object[] { error });
		}

		@Override
		public void onRoomIdResult(int respCode, String errorReason, String roomID, String commonRoomID,
				String packageName, int requestType) {
			queue.add(new Object[] { respCode, errorReason, roomID, commonRoomID, packageName, requestType });
		}
	}

	private final Events events = new Events();
	private final String server = AppConfig.barrageServerAddress;

	@Before
	public void setUp() {
		EventBus.getDefault().register(events);
	}

	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idle(); // an undelivered main-thread event would stall the bus's later ones
		EventBus.getDefault().unregister(events);
		AppConfig.barrageServerAddress = server;
	}

	/** Waits for the next event of the type, running the main looper's posted work meanwhile. */
	private <T> T await(Class<T> type) throws InterruptedException {
		// Each 20 ms poll follows an idle, so events delivered on the main thread reach the queue;
		// events of any other type are consumed and dropped.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Object event = events.queue.poll(20, TimeUnit.MILLISECONDS);
			if (type.isInstance(event)) {
				return type.cast(event);
			}
		}
		fail("no " + type.getSimpleName());
		return null;
	}

	/**
	 * Unlike the event wait, this one does not idle the main looper; it blocks for up to 20
	 * seconds waiting for one answer.
	 */
	private static Object[] await(Rooms rooms) throws InterruptedException {
		Object[] answer = rooms.queue.poll(20, TimeUnit.SECONDS);
		assertNotNull("no room id answer", answer);
		return answer;
	}

	/**
	 * Unlike HomeScreenTest.install, this registers only the package and its label, with no
	 * launcher activity.
	 */
	private static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void gameCheckSavesTheGamesAndLoadGameEventListsThem() throws Exception {
		install("com.example.game.snake", "贪吃蛇");
		install("com.example.app.notes", "便签");
		AppConfig.initialize(RuntimeEnvironment.getApplication()); // reads the installed apps, as at start

		new CheckGameBusiness().checkGameList();

		List<GameInfo> games = await(LoadGameEvent.class).getGames();
		// Of the two installed packages only the snake game comes back, and only that one is
		// stored in ChatStore.
		assertEquals(1, games.size());
		assertEquals("com.example.game.snake", games.get(0).pkgName);
		assertEquals("贪吃蛇", games.get(0).appName);
		assertTrue(ChatStore.getInstance().hasGame("com.example.game.snake"));
		assertFalse(ChatStore.getInstance().hasGame("com.example.app.notes"));

		LoadGameBusiness again = new LoadGameBusiness();
		// Loading twice shows that a repeated load still yields the one saved game.
		again.loadGameList();
		await(LoadGameEvent.class);
		again.loadGameList();
		assertEquals(1, await(LoadGameEvent.class).getGames().size());
	}

	@Test
	public void unreachableBackendGivesLoadGameEventNullAndRoomIdError() throws Exception {
		AppConfig.barrageServerAddress = "barrage.example:9"; // nothing listens there

		new CheckGameBusiness().checkGameList();
		// An unreachable backend produces a LoadGameEvent whose list is null rather than empty.
		assertNull(await(LoadGameEvent.class).getGames());

		RoomIdResolver resolver = new RoomIdResolver();
		Rooms rooms = new Rooms();
		resolver.setListener(rooms);
		resolver.requestRoomId("com.example.game.racing", "赛车", 1);
		// A length of 1 means onRoomIdError was called instead of onRoomIdResult.
		assertEquals(1, await(rooms).length);
	}

	@Test
	public void randomNickIsBuiltFromTheBackendsWords() throws Exception {
		new NickNameBusiness().queryRandomNick();

		NickNameEvent event = await(NickNameEvent.class);
		assertEquals(0, event.code);
		assertTrue(event.nickName, event.success);
		boolean known = false;
		for (String first : Files.readAllLines(Paths.get("stubs/backend/data/nick_first.txt"), StandardCharsets.UTF_8)) {
			// The nick must start with one of the non-empty lines of nick_first.txt, read as
			// UTF-8.
			known |= !first.isEmpty() && event.nickName.startsWith(first);
		}
		assertTrue(event.nickName, known);
	}

	@Test
	public void feedbackIsAcceptedAndEmptyFeedbackRefused() throws Exception {
		FeedbackBusiness business = new FeedbackBusiness();
		business.uploadFeedBack("弹幕太快了", "qq 12345");
		assertTrue(await(FeedbackEvent.class).success);

		business.uploadFeedBack(" ", "");
		assertFalse(await(FeedbackEvent.class).success); // 3000 is not among the accepted codes
	}

	@Test
	public void activitiesArriveWithTheirItems() throws Exception {
		new ActivityBusiness().queryActivity();

		ActivityEvent event = await(ActivityEvent.class);
		// event.message is the assertion text shown if the response is missing.
		assertNotNull(event.message, event.response);
		ArrayList<ActivityItemResponse> items = event.response.getActivitys();
		assertEquals(2, items.size());
		ActivityItemResponse first = items.get(0);
		assertEquals("周末弹幕大赛", first.getTitle());
		assertEquals("周末发弹幕最多的玩家获得纪念徽章。", first.getInformation());
		assertEquals(0, first.getType());
		assertEquals("http://barrage.example:5000/img/contest_icon.png", first.getIconUrl());
		assertEquals("http://barrage.example:5000/img/contest.png", first.getImgUrl());
		assertEquals("http://barrage.example:5000/act/contest", first.getActivityUrl());
		assertEquals(1, items.get(1).getType());
	}

	@Test
	public void roomIdGivesGameRoomAndHallOrTheAppAndNoRoomReasons() throws Exception {
		RoomIdResolver resolver = new RoomIdResolver();
		Rooms rooms = new Rooms();
		resolver.setListener(rooms);

		resolver.requestRoomId("com.example.game.cards", "纸牌", 1);
		Object[] game = await(rooms);
		// The fields follow onRoomIdResult's parameters: code, reason, room, common room, package
		// and request type.
		assertEquals(2000, game[0]);
		assertNull(game[1]);
		assertEquals("com_example_game_cards@conference.chat.example", game[2]);
		assertEquals("hall@conference.chat.example", game[3]);
		assertEquals("com.example.game.cards", game[4]);
		assertEquals(1, game[5]);

		resolver.requestRoomId("com.example.app.browser", "浏览器", 2);
		Object[] app = await(rooms);
		// A non-game app and an unknown package both get 3000 and are told apart only by the
		// reason string.
		assertEquals(3000, app[0]);
		assertEquals("10004", app[1]);

		resolver.requestRoomId("org.example.unknown", "未知", 2);
		Object[] noRoom = await(rooms);
		assertEquals(3000, noRoom[0]);
		assertEquals("10005", noRoom[1]);
		assertNull(noRoom[2]);
		assertEquals("hall@conference.chat.example", noRoom[3]);
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndNothingForTheSameOne() throws Exception {
		String pkg = AppConfig.packageName;
		CheckUpdateBusiness business = new CheckUpdateBusiness();
		// Checking with the app's own versionCode brings back the newer version 2 that the backend
		// offers.
		business.checkUpdate("弹幕:浮窗", pkg, AppConfig.versionCode);

		UpdateEvent newer = await(UpdateEvent.class);
		assertTrue(newer.success);
		UpdateResponse response = newer.response;
		assertEquals(200, response.getResult().errorCode);
		assertEquals("http://releases.example:8888/mopoApp/apk/" + pkg + "_2.apk", response.getUrl());
		assertEquals(Long.valueOf(3145728), response.getSize());
		assertEquals(Long.valueOf(2), response.getVersionCode());
		assertEquals("1.1.0", response.getVersionName());
		assertEquals("发现新版本 1.1.0", response.getTitle());
		assertEquals("1. 弹幕显示更流畅\n2. 修复若干问题", response.getContext());

		// Asking with version 2 still succeeds, but the answer has no URL or version and its error
		// code is not 200.
		business.checkUpdateOnNet(pkg, 2);
		UpdateEvent same = await(UpdateEvent.class);
		assertTrue(same.success);
		assertTrue(same.response.getResult().errorCode != 200);
		assertNull(same.response.getUrl());
		assertNull(same.response.getVersionCode());
	}

	@Test
	public void keptAnswerComesFromCacheUntilItIsOlderThanTheKeepTime() throws Exception {
		// Mounted storage lets the answer be written to the kept file under mopoDanmu/cache/byte.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CheckUpdateBusiness business = new CheckUpdateBusiness();
		business.checkUpdate("弹幕:浮窗", "com.example.cached", 1);
		UpdateEvent first = await(UpdateEvent.class);
		// source is 0 for the first request and 1 for the repeat served from the kept file.
		assertEquals(0, first.request.source);
		File file = new File(AppUtils.getExternalStorageDir(), "mopoDanmu/cache/byte/" + first.request.getCacheFileName());
		assertTrue(file.exists());

		business.checkUpdate("弹幕:浮窗", "com.example.cached", 1);
		UpdateEvent cached = await(UpdateEvent.class);
		assertEquals(1, cached.request.source);
		assertEquals(first.response.getUrl(), cached.response.getUrl());

		// Backdating the file one second past getCacheKeepTime sends the next request to the
		// backend again.
		file.setLastModified(System.currentTimeMillis() - first.request.getCacheKeepTime() - 1000);
		business.checkUpdate("弹幕:浮窗", "com.example.cached", 1);
		assertEquals(0, await(UpdateEvent.class).request.source);
	}

	@Test
	public void underCmwapAGatewayPageIsAskedAgainOnceThenRefused() throws Exception {
		// The four answers are served in order: page, nick, page, page.
		byte[] page = "<!DOCTYPE html><html>gateway</html>".getBytes(StandardCharsets.UTF_8);
		// A 24-byte nick answer: five big-endian ints, then the two-character nick in UTF-16BE,
		// which takes four bytes.
		byte[] nick = ByteBuffer.allocate(24).putInt(1).putInt(4).putInt(2000)
				.putInt(51012021).putInt(4).put("网关".getBytes(StandardCharsets.UTF_16BE)).array();
		final Queue<byte[]> answers = new ConcurrentLinkedQueue<byte[]>(Arrays.asList(page, nick, page, page));
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getRequestBody().readAllBytes();
				byte[] answer = answers.poll();
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		gateway.start();
		// NetworkMonitor keeps the ConnectivityManager it was first registered with.
		Field field = NetworkMonitor.class.getDeclaredField("connectivityManager");
		field.setAccessible(true);
		// The cmwap network must go to the shadow of that kept manager, not to the application's
		// current one.
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) field.get(NetworkMonitor.getInstance()));
		NetworkInfo before = ((ConnectivityManager) field.get(NetworkMonitor.getInstance())).getActiveNetworkInfo();
		NetworkInfo cmwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED);
		shadowOf(cmwap).setExtraInfo("cmwap");
		connectivity.setActiveNetworkInfo(cmwap);
		try {
			AppConfig.barrageServerAddress = "barrage.example:" + gateway.getAddress().getPort();
			NickNameBusiness business = new NickNameBusiness();

			business.queryRandomNick();
			// The first query gets the page and then the nick, so its retry succeeds with "网关".
			NickNameEvent retried = await(NickNameEvent.class);
			assertTrue(retried.nickName, retried.success);
			assertEquals("网关", retried.nickName);

			business.queryRandomNick();
			// The second query gets the page twice, so after its one retry the request is refused
			// with the app's no-data message.
			NickNameEvent refused = await(NickNameEvent.class);
			assertFalse(refused.success);
			assertEquals("未获取到数据,请稍候再试!", refused.nickName);
		} finally {
			// Restores the earlier network and stops the server even when an assertion fails,
			// because later tests share NetworkMonitor.
			connectivity.setActiveNetworkInfo(before);
			gateway.stop(0);
		}
	}

	@Test
	public void cutAnswersFailAndRefusedAnswersFreeTheirConnections() throws Exception {
		byte[] nick = ByteBuffer.allocate(24).putInt(1).putInt(4).putInt(2000)
				.putInt(51012021).putInt(4).put("网关".getBytes(StandardCharsets.UTF_16BE)).array();
		final Queue<Integer> statuses = new ConcurrentLinkedQueue<Integer>();
		statuses.add(0); // the body is cut short: the connection drops after the nick's 24 bytes of 40
		for (int i = 0; i < 30; i++) {
			statuses.add(404); // as many as the pool holds for one server
		}
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			Integer status = statuses.poll();
			// Status 404 gets a short text body; status 0, and any request after the queue runs
			// out, gets the nick.
			byte[] body = status != null && status == 404 ? "not found".getBytes(StandardCharsets.UTF_8) : nick;
			exchange.sendResponseHeaders(status == null ? 200 : status == 0 ? 200 : status,
					status != null && status == 0 ? 40 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		try {
			AppConfig.barrageServerAddress = "barrage.example:" + gateway.getAddress().getPort();
			NickNameBusiness business = new NickNameBusiness();
			business.queryRandomNick();
			assertFalse("a cut body is no answer", await(NickNameEvent.class).success);
			// If any refused answer kept its connection, the pool would have none free for the
			// final query.
			for (int i = 0; i < 30; i++) {
				business.queryRandomNick();
				assertFalse(await(NickNameEvent.class).success);
			}
			business.queryRandomNick();
			NickNameEvent answered = await(NickNameEvent.class);
			// The queue is empty by now, so this request gets a whole nick with status 200 and
			// must succeed.
			assertTrue(answered.nickName, answered.success);
		} finally {
			gateway.stop(0);
		}
	}

	@Test
	public void devConfigIsReadFromTheAppsOwnFilesOnly() throws Exception {
		String line = "ip_domain:http://elsewhere.example:5000/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		// A _.ini in external storage must be ignored; only the copy in the app's files directory
		// changes the address.
		Files.write(new File(Environment.getExternalStorageDirectory(), "_.ini").toPath(), line.getBytes());
		AppUtils.loadDevConfig();
		// server holds the address saved before the test, so equality shows the external file
		// changed nothing.
		assertEquals(server, AppConfig.barrageServerAddress);
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "_.ini").toPath(), line.getBytes());
		AppUtils.loadDevConfig();
		// tearDown puts the saved address back after this change.
		assertEquals("http://elsewhere.example:5000/", AppConfig.barrageServerAddress);
	}
}
