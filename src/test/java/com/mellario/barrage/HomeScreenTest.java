/*
 * Robolectric tests of the home screen, MainActivity with the start page turned off. Before each
 * test, fake launcher apps are installed, AppConfig is initialised again and ChatStore's kept
 * games are cleared. Each test then polls with waitUntil, which idles the main looper between
 * checks while the app's background threads do their work. The tests cover a filled grid and a tap
 * on a game, a failed check followed by a refresh, the no-network and no-game states, and dragging
 * cells, the guide and the more-games cell. Other tests in this package reuse the static helpers.
 */
package com.mellario.barrage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.service.MopoService;
import com.mellario.barrage.ui.MoreGameActivity;
import com.mellario.barrage.widget.DragGridView;
import com.mellario.opensky.barrage.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The home screen as the launcher opens it once the intro is done, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * The two packages the tests below expect the grid to show, one per cell.
	 */
	static final String SNAKE = "com.example.game.snake";
	static final String RACING = "com.example.game.racing";

	/**
	 * Saved so that tests which point AppConfig at another address can have it put back by
	 * restoreServer.
	 */
	private final String server = AppConfig.barrageServerAddress;

	@Before
	public void phoneWithGames() {
		install(SNAKE, "Snake");
		install(RACING, "Racing");
		// What the app reads from the phone at start, now with the games on it.
		AppConfig.initialize(RuntimeEnvironment.getApplication());
		// As LogoActivity's goto_home leaves it.
		AppConfig.setNeedShowStartPage(false);
		forgetGames();
	}

	@After
	public void restoreServer() {
		// Runs even when a test fails, because barrageServerAddress is static and later tests
		// would otherwise inherit the changed address.
		AppConfig.barrageServerAddress = server;
	}

	@Test
	public void gameCheckFillsGridAndTapTellsServiceAndLaunchesGame() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		DragGridView grid = home.findViewById(R.id.gridview);
		// Two installed games give two cells, and the loading view must be gone once they have
		// arrived.
		waitUntil(() -> grid.getChildCount() == 2);
		assertEquals(View.GONE, home.findViewById(R.id.loading_view).getVisibility());

		View cell = grid.getChildAt(1);
		// Each cell's tag holds its package name, which both the service intent and the launched
		// game must carry.
		String pkg = (String) cell.getTag();
		// Clearing first makes getNextStartedService return the intent sent by the tap, not the
		// ones home started during setup.
		shadowOf(home).clearStartedServices();
		grid.performItemClick(cell, 1, 1);

		Intent told = shadowOf(home).getNextStartedService();
		assertEquals(MopoService.class.getName(), told.getComponent().getClassName());
		assertEquals(4005, told.getIntExtra("service_id", 0));
		assertEquals(pkg, told.getStringExtra("service_info"));
		// The game opens through the launcher activity that install() registered for its package.
		assertEquals(pkg, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void failedCheckShowsFailedStateAndRefreshChecksAgain() throws Exception {
		// The check cannot reach this address, which drives the screen into its failed state.
		AppConfig.barrageServerAddress = "barrage.example:1";
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		View failed = home.findViewById(R.id.load_failed_view);
		waitUntil(() -> failed.getVisibility() == View.VISIBLE);

		// Restored before the refresh tap, so the second check reaches the backend again.
		AppConfig.barrageServerAddress = server;
		home.findViewById(R.id.btn_refresh).performClick();
		// The failed view hides as soon as the button is tapped, before the new check has
		// answered.
		assertEquals(View.GONE, failed.getVisibility());
		DragGridView grid = home.findViewById(R.id.gridview);
		waitUntil(() -> grid.getChildCount() == 2);
		assertEquals(View.GONE, home.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void emptyListShowsNoNetworkBeforeTheFirstCheckAndNoGameAfter() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the first check's empty list is shown as the no-network state.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> home.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.btn_open_network).performClick();
		// The open-network button sends the user to the wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// With the game check marked as done, the same empty list now shows the no-game view
		// instead.
		AppConfig.setNeedCheckGamelist(false);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> again.findViewById(R.id.load_nogame_view).getVisibility() == View.VISIBLE);
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void dragKeepsNewOrderGuideGoesForGoodAndLastCellOpensMoreGames() throws Exception {
		// One game more than the grid has cells, each one that the backend lists.
		List<String> listed = Files.readAllLines(Paths.get("stubs/backend/data/games.txt"));
		listed.removeIf(line -> line.startsWith("#"));
		// Takes AppConfig.gridCellCount + 1 packages in the order the backend file lists them,
		// with comment lines dropped.
		for (String pkg : listed.subList(0, AppConfig.gridCellCount + 1)) {
			install(pkg, pkg);
		}
		AppConfig.initialize(RuntimeEnvironment.getApplication());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		DragGridView grid = home.findViewById(R.id.gridview);
		waitUntil(() -> grid.getChildCount() > 0);
		// A copy of the stored order, so the swap below can predict the order the drag should
		// save.
		ArrayList<String> kept = new ArrayList<String>(keptOrder());
		assertEquals(AppConfig.gridCellCount + 1, kept.size());
		View guide = home.findViewById(R.id.guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Tapping the guide dismisses it; the reopened screen later shows that it stays gone.
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		// Long-press the first game and drag it onto the second.
		View from = grid.getChildAt(0);
		View to = grid.getChildAt(1);
		long down = SystemClock.uptimeMillis();
		touch(grid, down, MotionEvent.ACTION_DOWN, from);
		// One second of looper time between down and move turns the press into a long press that
		// starts the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(grid, down, MotionEvent.ACTION_MOVE, to);
		touch(grid, down, MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();
		// Swapping the first two entries of the copy gives the stored order expected once the
		// first cell lands on the second.
		Collections.swap(kept, 0, 1);
		assertEquals(kept, keptOrder());
		// The reorder is also reported as a homepage action in the QueueConsumer log.
		assertTrue(logged("mpbarrage.homepage.action"));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		DragGridView shown = again.findViewById(R.id.gridview);
		waitUntil(() -> shown.getChildCount() > 0);
		// A fresh MainActivity reads the kept order, so the game that was swapped to the front now
		// heads the grid.
		assertEquals(kept.get(0), shown.getChildAt(0).getTag());
		assertEquals(View.GONE, again.findViewById(R.id.guide).getVisibility());

		// The more-games cell is the grid's last, scrolled into view.
		shown.setSelection(shown.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Only cells on screen exist as children, hence the scroll and the idle that lays them
		// out; the last child is then the more-games cell.
		shown.performItemClick(shown.getChildAt(shown.getChildCount() - 1), shown.getCount() - 1, 0);
		Intent opened = shadowOf(again).getNextStartedActivity();
		assertEquals(MoreGameActivity.class.getName(), opened.getComponent().getClassName());
		// The more-games screen receives every game, gridCellCount + 1 of them, in its gameList
		// extra.
		assertEquals(AppConfig.gridCellCount + 1, ((List<?>) opened.getSerializableExtra("gameList")).size());
	}

	/**
	 * Sends one touch at the centre of the cell, in grid coordinates; all events of one gesture
	 * share the same down time.
	 */
	private static void touch(View grid, long downTime, int action, View cell) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				(cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(event);
		// recycle returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	/** The store outlives a test: each starts with no game kept. */
	public static void forgetGames() {
		for (String pkg : keptOrder()) {
			ChatStore.getInstance().deleteGame(pkg);
		}
	}

	public static List<String> keptOrder() {
		List<String> order = new ArrayList<String>();
		// Collects each row's pkgName column in the order the cursor returns the rows, then closes
		// the cursor.
		Cursor cursor = ChatStore.getInstance().queryGames();
		while (cursor.moveToNext()) {
			order.add(cursor.getString(cursor.getColumnIndex("pkgName")));
		}
		cursor.close();
		return order;
	}

	public static boolean logged(String category) {
		// Only logs tagged QueueConsumer are searched, and the category may appear anywhere in the
		// message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QueueConsumer")) {
			if (item.msg.contains(category)) {
				return true;
			}
		}
		return false;
	}

	public static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// A MAIN/LAUNCHER filter on the package's Main activity makes the package launchable,
		// which the tap test relies on when the game opens.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/** Runs the main looper until the condition holds; the app's work runs on real threads. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Fails with "timed out" once 30 seconds pass without the condition holding.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The 50 ms sleep gives the app's background threads time between idles.
			Thread.sleep(50);
		}
	}
}
