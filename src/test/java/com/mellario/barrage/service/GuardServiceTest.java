/*
 * Drives GuardService through Robolectric and checks two of its notifications. The switch on the
 * notification with id 300033 must flip AppConfig's danmu setting, the settings window's switch,
 * the danmu view and its own label together. Tapping the notification with id 10077 after a
 * finished download must start a package-install view of the downloaded file. Each test runs
 * between FloatWindows.setUp and FloatWindows.tearDown, and uses the helpers statically imported
 * from FloatWindows (find, tap, click, startMopo, runStartedServices).
 */
package com.mellario.barrage.service;

import static com.mellario.barrage.widget.FloatWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.MainActivity;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.entity.DownloadTask;
import com.mellario.barrage.notification.UpdateNotification;
import com.mellario.barrage.widget.DeskIcon;
import com.mellario.barrage.widget.FloatWindows;
import com.mellario.barrage.widget.MyDanmuView;
import com.mellario.barrage.widget.SettingsWindow;
import com.mellario.opensky.barrage.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GuardService as BarrageApplication starts it: the notification's danmu switch, and the update install. */
@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {

	NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		FloatWindows.setUp();
		notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		FloatWindows.tearDown();
	}

	/**
	 * Inflates the posted notification's RemoteViews into a new FrameLayout and returns its
	 * switch_danmu view; it is rebuilt on every call, so a read after a click sees the label
	 * posted last, not an earlier inflation.
	 */
	private TextView notificationSwitch() {
		return shadowOf(notifications).getNotification(300033).contentView
				.apply(app(), new FrameLayout(app())).findViewById(R.id.switch_danmu);
	}

	@Test
	public void notificationSwitchTurnsDanmuOffAndOnEverywhere() throws Exception {
		// The started services run first so the notification exists, then the settings window is
		// opened from the desk icon so its switch can be watched as it changes.
		runStartedServices();
		startMopo(5002);
		tap(find(DeskIcon.class));
		click(button(R.string.btn_set));
		ImageView settingsSwitch = find(SettingsWindow.class).findViewById(R.id.btn_switch);
		// With danmu on, the notification offers the close label, and its content intent opens
		// MainActivity.
		assertEquals(app().getString(R.string.btn_close_bar), notificationSwitch().getText().toString());
		PendingIntent open = shadowOf(notifications).getNotification(300033).contentIntent;
		assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());

		// One click must reach every place at once: the config turns off, the settings drawable
		// becomes btn_open, the danmu view is gone and the label offers opening.
		click(notificationSwitch());
		assertFalse(AppConfig.isOpenDanmu());
		assertEquals(R.drawable.btn_open, shadowOf(settingsSwitch.getDrawable()).getCreatedFromResId());
		assertNull(find(MyDanmuView.class));
		assertEquals(app().getString(R.string.btn_open_bar), notificationSwitch().getText().toString());

		// A second click must restore each of them, so the switch toggles rather than only turning
		// off.
		click(notificationSwitch());
		assertTrue(AppConfig.isOpenDanmu());
		assertEquals(R.drawable.btn_close, shadowOf(settingsSwitch.getDrawable()).getCreatedFromResId());
		assertNotNull(find(MyDanmuView.class));
		assertEquals(app().getString(R.string.btn_close_bar), notificationSwitch().getText().toString());
	}

	@Test
	public void tapOnTheFinishedDownloadInstallsTheUpdate() throws Exception {
		// Four bytes are enough: the assertions read only the intent's action, data and type,
		// never the file's content.
		File apk = new File(app().getExternalFilesDir(null), "barrage_2.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[] { 'P', 'K', 3, 4 });
		}
		// The finished download is set on BarrageApplication.nodeUpDate before the notification is
		// shown; the install intent's data is checked against this same path.
		BarrageApplication.nodeUpDate = new DownloadTask();
		BarrageApplication.nodeUpDate.setFilePath(apk.getPath());
		UpdateNotification.getInstance().showFinished();

		// After the content intent is sent, any service it started is run before the started
		// activity is read.
		shadowOf(notifications).getNotification(10077).contentIntent.send();
		runStartedServices();
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The expected data is a file URI of the plain path, with ACTION_VIEW and the
		// package-archive MIME type.
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
