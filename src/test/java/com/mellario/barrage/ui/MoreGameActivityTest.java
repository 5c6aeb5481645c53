/*
 * Sets up MoreGameActivity with games that are installed and saved in ChatStore, then checks a tap
 * on a row, adding checked games to home, and select-all. keep fills the store with the home
 * grid's games followed by extra ones, and open passes that list as the gameList extra. keptOrder
 * reads back the order the store holds after btn_addto_home. Before each test the start page and
 * the game-list check are turned off for the home screen.
 */
package com.mellario.barrage.ui;

import static com.mellario.barrage.HomeScreenTest.forgetGames;
import static com.mellario.barrage.HomeScreenTest.install;
import static com.mellario.barrage.HomeScreenTest.keptOrder;
import static com.mellario.barrage.HomeScreenTest.logged;
import static com.mellario.barrage.HomeScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.mellario.barrage.MainActivity;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.service.MopoService;
import com.mellario.opensky.barrage.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 更多游戏, as the home grid's last cell opens it with the games kept in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {

	@Before
	public void homeKeepsItsList() {
		AppConfig.setNeedShowStartPage(false);
		AppConfig.setNeedCheckGamelist(false);
	}

	/** The home cells' games, then extra more; each installed and kept in that order. */
	private static ArrayList<GameInfo> keep(int extra) {
		forgetGames();
		ArrayList<GameInfo> games = new ArrayList<GameInfo>();
		// The home cells take gridCellCount - 1 games, since the last cell opens this screen; with
		// 8 cells and extra 3 that is 7 + 3 = 10 games, positions 0 to 9.
		for (int i = 0; i < AppConfig.gridCellCount - 1 + extra; i++) {
			GameInfo game = new GameInfo();
			game.pkgName = "com.example.game.m" + i;
			game.appName = "Game " + i;
			game.position = i;
			install(game.pkgName, game.appName);
			ChatStore.getInstance().saveGame(game);
			games.add(game);
		}
		return games;
	}

	private static MoreGameActivity open(ArrayList<GameInfo> games) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGameActivity.class);
		intent.putExtra("gameList", games);
		return Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
	}

	@Test
	public void tapLaunchesGameAndCheckedGamesGoFirstOnHome() throws Exception {
		ArrayList<GameInfo> games = keep(3);
		int first = AppConfig.gridCellCount - 1;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreGameActivity more = open(games);
		ListView list = more.findViewById(R.id.listview);
		// Only the extra games are listed, the 3 beyond the home cells.
		assertEquals(3, list.getCount());

		// Cleared so that the next started service read is the one the tap causes.
		shadowOf(more).clearStartedServices();
		// Row 2 is games[first + 2], the third extra game; its tap must start MopoService with
		// that package and launch it.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent told = shadowOf(more).getNextStartedService();
		assertEquals(MopoService.class.getName(), told.getComponent().getClassName());
		assertEquals(games.get(first + 2).pkgName, told.getStringExtra("service_info"));
		assertEquals(games.get(first + 2).pkgName, shadowOf(more).getNextStartedActivity().getComponent().getPackageName());

		more.findViewById(R.id.txt_edit).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_bottombar).getVisibility());
		// Row 1 is checked by a real touch through the list, not by performClick on the box.
		tapCheckBox(list, 1);
		more.findViewById(R.id.btn_addto_home).performClick();
		assertTrue(more.isFinishing());

		// Expected store order: the checked game (first + 1) goes to the front, then home games 0
		// to first - 1, then the unchecked extras first and first + 2 in their old order; with
		// first = 7 that is m8, m0 to m6, m7, m9.
		List<String> order = new ArrayList<String>();
		order.add(games.get(first + 1).pkgName);
		for (int i = 0; i < first; i++) {
			order.add(games.get(i).pkgName);
		}
		order.add(games.get(first).pkgName);
		order.add(games.get(first + 2).pkgName);
		assertEquals(order, keptOrder());
		// Adding games to home is also logged under mpbarrage.homepage.action.
		assertTrue(logged("mpbarrage.homepage.action"));
		GridView grid = home.findViewById(R.id.gridview);
		// Home's grid changes after this screen finishes, so the test waits until its first cell
		// is tagged with the checked package.
		waitUntil(() -> grid.getChildCount() > 0 && order.get(0).equals(grid.getChildAt(0).getTag()));
	}

	/** A finger on the row's check box, delivered through the list as the screen does. */
	private static void tapCheckBox(ListView list, int row) {
		// Idling first lays the list out, so its rows and check boxes have positions.
		shadowOf(Looper.getMainLooper()).idle();
		View item = list.getChildAt(row);
		View box = item.findViewById(R.id.item_cb);
		// Child positions are relative to their parent, so the box centre in list coordinates adds
		// the row's offset to the box's own.
		float x = item.getLeft() + box.getLeft() + box.getWidth() / 2f;
		float y = item.getTop() + box.getTop() + box.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		// Lets whatever the touch posted to the main looper run before the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void selectAllAddsEveryGameAfterALongerListWasLeft() {
		// A longer list of 4 extras is opened, all selected, then left with back without adding
		// anything.
		MoreGameActivity longer = open(keep(4));
		longer.findViewById(R.id.txt_edit).performClick();
		longer.findViewById(R.id.cb_select_all).performClick();
		longer.findViewById(R.id.btn_back).performClick();
		assertTrue(longer.isFinishing());

		// With 2 extras and select-all, both come first in list order, then home game 0; the 4-row
		// selection left by the earlier screen must not carry into this shorter list.
		ArrayList<GameInfo> games = keep(2);
		MoreGameActivity more = open(games);
		more.findViewById(R.id.txt_edit).performClick();
		more.findViewById(R.id.cb_select_all).performClick();
		more.findViewById(R.id.btn_addto_home).performClick();
		int first = AppConfig.gridCellCount - 1;
		assertEquals(games.get(first).pkgName, keptOrder().get(0));
		assertEquals(games.get(first + 1).pkgName, keptOrder().get(1));
		assertEquals(games.get(0).pkgName, keptOrder().get(2));
	}
}
