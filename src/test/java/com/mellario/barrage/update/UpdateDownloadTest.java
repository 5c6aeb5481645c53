/*
 * Exercises the self-update end to end under Robolectric. A posted UpdateEvent makes
 * BarrageApplication show the update dialog and fill nodeUpDate. The dialog's update button then
 * starts a download, and the finished file leads to an ACTION_VIEW install intent. The first test
 * checks through CheckUpdateBusiness; the others run ApkServer on loopback, which serves random
 * bytes by Range and can cut or refuse parts, so failure, resume, free-space and wrong-size paths
 * can be driven. The download reports through the main looper from other threads, so await idles
 * that looper until a probe holds.
 */
package com.mellario.barrage.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.entity.DownloadTask;
import com.mellario.barrage.event.DownloadProcessEvent;
import com.mellario.barrage.event.UpdateEvent;
import com.mellario.barrage.load.DownloadManager;
import com.mellario.barrage.load.biz.CheckUpdateBusiness;
import com.mellario.barrage.load.obj.Result;
import com.mellario.barrage.load.obj.UpdateResponse;
import com.mellario.barrage.notification.UpdateNotification;
import com.mellario.barrage.service.GuardService;
import com.mellario.opensky.barrage.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The self-update: an UpdateEvent reaches BarrageApplication, which shows UpdateDialog; "Update"
 * downloads the APK in Range parts into <external storage>/mopoDanmu and starts its install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
	private BarrageApplication app;
	/**
	 * Created only by the tests that need it; tearDown stops it when it is present.
	 */
	private ApkServer server;

	@Before
	public void setUp() throws Exception {
		app = (BarrageApplication) RuntimeEnvironment.getApplication();
		// Robolectric keeps the app's statics from test to test, and these hold an earlier test's
		// context and storage.
		BarrageApplication.nodeUpDate = null;
		// Private, so they are cleared by reflection. Nothing from an earlier test's instance then
		// carries over.
		clearStatic(DownloadManager.class, "instance");
		clearStatic(UpdateNotification.class, "instance");
		// Mounted storage and the registered StatFs let the download's space check pass. One test
		// registers smaller numbers afterwards to make the check fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 400 MB free on external storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		if (server != null) {
			// Stopped with no delay so the port is released before the next test.
			server.http.stop(0);
		}
	}

	@Test
	public void newerVersionShowsDialogAndUpdateDownloadsAndInstallsTheApk() throws Exception {
		// Checks with the app's own version code, so the dialog only appears if a newer release
		// comes back.
		new CheckUpdateBusiness().checkUpdate("弹幕:浮窗", app.getPackageName(), AppConfig.versionCode);
		AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		// what the stand-in's release says (stubs/backend/data/update.json)
		assertEquals(AppConfig.appLabel, text(dialog, R.id.txt_appName));
		assertEquals(app.getString(R.string.app_version) + "1.1.0", text(dialog, R.id.tv_version));
		assertEquals(app.getString(R.string.app_size) + "3.00M", text(dialog, R.id.tv_app_size));
		assertEquals("1. 弹幕显示更流畅\n2. 修复若干问题", text(dialog, R.id.content));

		dialog.findViewById(R.id.btn_update).performClick();
		// The download runs in the background, so the test waits for the install intent that
		// follows a completed file.
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());
		DownloadTask node = BarrageApplication.nodeUpDate;
		// Matches version 1.1.0, code 2, the same release that offerUpdate posts in the other
		// tests.
		File apk = new File(Environment.getExternalStorageDirectory(), "mopoDanmu/110_2.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file is compared byte for byte with a fresh fetch of the task's URL, so any part
		// written at a wrong offset would show here.
		assertArrayEquals(fetch(node.getUrl()), Files.readAllBytes(apk.toPath()));

		// The finished notification's tap installs the same file.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification finished = shadowOf(nm).getNotification(10077);
		// The intent saved behind the finished notification is delivered to GuardService by hand,
		// as a tap would deliver it. It must start the same install.
		Intent tap = shadowOf(finished.contentIntent).getSavedIntent();
		Robolectric.buildService(GuardService.class, tap).create().startCommand(0, 1);
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());

		// The menu's check finds the APK on disk: the dialog offers to install it at once.
		new CheckUpdateBusiness().checkUpdateOnNet(app.getPackageName(), AppConfig.versionCode);
		// The probe returns null while the latest dialog is still the first one, so await keeps
		// idling until a new dialog appears.
		AlertDialog again = await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		// With the APK already on disk, the button shows the install label, and a click installs
		// without downloading.
		assertEquals(app.getString(R.string.install_update), text(again, R.id.btn_update));
		again.findViewById(R.id.btn_update).performClick();
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void aCutDownloadIsReportedAsFailureAndResumesFromItsRecordedParts() throws Exception {
		server = new ApkServer(1500000); // two parts: 0-749999 and 750000-1499999
		server.cut = 749999; // each part gets all but its last byte
		DownloadTask node = offerUpdate(server.url(), 1500000);
		tapUpdate();
		await(() -> node.getStatus() == 3); // failure
		// The list is sorted, so the order in which the two part threads asked does not matter.
		assertEquals("[bytes=0-749999, bytes=750000-1499999]", server.ranges());

		// Full ranges are served from now on. asked is cleared so that only the resumed requests
		// are recorded.
		server.cut = server.body.length;
		server.asked.clear();
		offerUpdate(server.url(), 1500000);
		tapUpdate();
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());
		// Each part resumes at the byte it lacked. Part one got 0 to 749998, so it asks for
		// 749999-749999; part two asks for 1499999-1499999.
		assertEquals("[bytes=1499999-1499999, bytes=749999-749999]", server.ranges());
		assertArrayEquals(server.body, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aFailingPartIsReportedAsFailureWhenTheOtherPartEndsLast() throws Exception {
		server = new ApkServer(1500000);
		server.refuseFrom = 750000; // the second part fails at once, the first ends normally later
		DownloadTask node = offerUpdate(server.url(), 1500000);
		tapUpdate();
		await(() -> node.getStatus() == 3);
		// No install intent is started after a failure.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tooLittleFreeSpaceIsReportedAsFailureBeforeAnythingIsFetched() throws Exception {
		server = new ApkServer(1500000);
		// 4 MB free: less than the APK plus the 10 MB reserve
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		DownloadTask node = offerUpdate(server.url(), 1500000);
		tapUpdate();
		await(() -> node.getStatus() == 3);
		// The space check comes before any request, so the server saw none.
		assertEquals("[]", server.ranges());
	}

	@Test
	public void aFinishedApkOfAnotherSizeIsNotInstalledButFetchedAgain() throws Exception {
		server = new ApkServer(1500000);
		DownloadTask node = offerUpdate(server.url(), 1500000);
		File apk = new File(Environment.getExternalStorageDirectory(), "mopoDanmu/110_2.apk");
		apk.getParentFile().mkdirs();
		// A two-byte file sits where a 1500000-byte APK is expected.
		Files.write(apk.toPath(), new byte[] {'P', 'K'});
		node.setFilePath(apk.getPath());
		Message finished = Message.obtain();
		finished.arg1 = DownloadManager.DOWNLOAD_SUCCESS;
		finished.obj = node;
		// A DOWNLOAD_SUCCESS report is posted by hand for the wrong-sized file.
		EventBus.getDefault().post(new DownloadProcessEvent(finished));
		// The wrong size must not lead to an install.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Instead the APK is fetched again. The install comes once the server's bytes have
		// replaced the two-byte file.
		Intent install = await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
		assertArrayEquals(server.body, Files.readAllBytes(apk.toPath()));
	}

	/**
	 * Posts an UpdateEvent as CheckUpdateBusiness does, for version 1.1.0 (code 2) at the given
	 * URL and size, and returns the task BarrageApplication fills.
	 */
	private static DownloadTask offerUpdate(String url, long size) {
		UpdateResponse response = new UpdateResponse();
		Result ok = new Result();
		ok.errorCode = 200;
		response.setResult(ok);
		response.setAppname("弹幕");
		response.setUrl(url);
		response.setSize(size);
		response.setVersionCode(2L);
		response.setVersionName("1.1.0");
		response.setContext("news");
		UpdateEvent event = new UpdateEvent(true, 0, "弹幕:浮窗");
		event.response = response;
		EventBus.getDefault().post(event);
		// Read right after post, so the subscriber must have filled it on this thread during the
		// post.
		return BarrageApplication.nodeUpDate;
	}

	private static void tapUpdate() {
		// Clicks the latest dialog, which offerUpdate has just brought up.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update).performClick();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main looper until the probe gives a value other than null or false; the download
	 * runs on its own threads and reports through the main looper.
	 */
	private static <T> T await(Callable<T> probe) throws Exception {
		// A 60-second limit, after which the test fails instead of waiting forever.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.call();
			// A probe may return an object or a Boolean; null and false both mean "not yet".
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep lets the background download threads make progress between looper
			// runs.
			Thread.sleep(20);
		}
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response, for comparison with the file on disk.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void clearStatic(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * An update server under the test's control: it serves one APK by Range, as the stand-in does,
	 * and can send only the first bytes of each range (a cut connection) or refuse the ranges from
	 * an offset on. It keeps the ranges it was asked for.
	 */
	static class ApkServer {
		final byte[] body;
		final HttpServer http;
		final List<String> asked = new CopyOnWriteArrayList<String>();
		volatile int cut;
		/**
		 * MAX_VALUE means no range is refused unless a test lowers it.
		 */
		volatile int refuseFrom = Integer.MAX_VALUE;

		ApkServer(int size) throws Exception {
			body = new byte[size];
			// A cut equal to the size serves every range in full.
			cut = size;
			// Seeded with the size, so the same size always gives the same bytes.
			new Random(size).nextBytes(body);
			// Port 0 lets the system pick a free port, which url() reads back.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// A pooled executor serves the parts' requests at the same time instead of one after
			// another.
			http.setExecutor(Executors.newCachedThreadPool());
			http.createContext("/", this::handle);
			http.start();
		}

		String url() {
			// Built from the bound port, so each server instance has its own URL.
			return "http://releases.example:" + http.getAddress().getPort() + "/update.apk";
		}

		String ranges() {
			List<String> sorted = new ArrayList<String>(asked);
			Collections.sort(sorted);
			return sorted.toString();
		}

		void handle(HttpExchange exchange) throws java.io.IOException {
			String range = exchange.getRequestHeaders().getFirst("Range");
			asked.add(range);
			// Expects a Range header with both a start and an end. matches() must run before
			// group() can be read.
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
			m.matches();
			int from = Integer.parseInt(m.group(1));
			// The end is lowered so that at most cut bytes are sent. With cut 749999, the range
			// 0-749999 is served as 0-749998.
			int to = Math.min(Integer.parseInt(m.group(2)), from + cut - 1);
			if (from >= refuseFrom) {
				// A length of -1 sends no body.
				exchange.sendResponseHeaders(500, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				// 206 with the exact length of the slice written next.
				exchange.sendResponseHeaders(206, to - from + 1);
				exchange.getResponseBody().write(body, from, to - from + 1);
			}
			// When the slice was shortened, the client ends up with fewer bytes than it asked for.
			exchange.close();
		}
	}
}
