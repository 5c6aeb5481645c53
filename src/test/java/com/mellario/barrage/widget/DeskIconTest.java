/*
 * Drives the floating desk icon through the FloatWindows helpers. Dragging moves the icon's
 * window, and releasing it snaps the icon to the nearer side. A tap toggles the panel and closes
 * the windows the panel opened, and a close-system-dialogs broadcast closes them too. First-run
 * guides show once. Each test starts from FloatWindows.setUp and ends with its tearDown.
 */
package com.mellario.barrage.widget;

import static com.mellario.barrage.widget.FloatWindows.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The desk icon that MopoService floats: drag, tap, the home key and its guide. */
@RunWith(RobolectricTestRunner.class)
public class DeskIconTest {

	@Before
	public void setUp() throws Exception {
		FloatWindows.setUp();
	}

	@After
	public void tearDown() {
		FloatWindows.tearDown();
	}

	@Test
	public void dragMovesTheIconAndReleaseSnapsItToTheNearerEdge() {
		startMopo(5002);
		DeskIcon icon = find(DeskIcon.class);
		// Read after each drag; the assertions rely on this same object being updated in place.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getLayoutParams();

		// Released just left of centre, the icon snaps to x 0. y is 200 less the 10 px touch
		// offset, 190.
		drag(icon, 10, 10, AppConfig.screenWidth / 2 - 20, 200);
		assertEquals(0, at.x);
		assertEquals(190, at.y);

		// Released just right of centre, the icon snaps to the screen width less 42 dp. y becomes
		// 300 - 10 = 290.
		drag(icon, 10, 10, AppConfig.screenWidth / 2 + 20, 300);
		assertEquals(AppConfig.screenWidth - DensityUnits.dip.toPx(42), at.x);
		assertEquals(290, at.y);
	}

	@Test
	public void tapOpensThePanelAndClosesWhatThePanelOpened() {
		startMopo(5002);
		DeskIcon icon = find(DeskIcon.class);
		tap(icon);
		assertNotNull(find(DragSwitch.class));

		// Opening settings from the panel closes the panel.
		click(button(R.string.btn_set));
		assertNotNull(find(SettingsWindow.class));
		assertNull(find(DragSwitch.class));

		// While a window opened from the panel is showing, a tap closes it and does not open the
		// panel.
		tap(icon);
		assertNull(find(SettingsWindow.class));
		assertNull(find(DragSwitch.class));

		tap(icon);
		assertNotNull(find(DragSwitch.class));
		tap(icon);
		assertNull(find(DragSwitch.class));
	}

	@Test
	public void homeKeyClosesTheWindowsThePanelOpened() {
		startMopo(5002);
		tap(find(DeskIcon.class));
		click(button(R.string.btn_set));
		assertNotNull(find(SettingsWindow.class));

		// The home key arrives as the close-system-dialogs broadcast; settle lets the receivers
		// run.
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		settle();
		assertNull(find(SettingsWindow.class));
		assertNotNull(find(DeskIcon.class));
	}

	@Test
	public void panelGuidesShowWithTheFirstPanelOnly() {
		startMopo(5002);
		tap(find(DeskIcon.class));
		View chatGuide = guide(R.drawable.guide_chat);
		assertNotNull(chatGuide);
		assertNotNull(guide(R.drawable.guide_setting));
		assertNotNull(guide(R.drawable.guide_send_dammu));
		// A touch outside the guide dismisses it.
		chatGuide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertNull(guide(R.drawable.guide_chat));

		// Closing and reopening the panel must not bring the chat guide back.
		tap(find(DeskIcon.class));
		tap(find(DeskIcon.class));
		assertNotNull(find(DragSwitch.class));
		assertNull(guide(R.drawable.guide_chat));
	}

	@Test
	public void deskIconGuideShowsOnceOverAGame() {
		AppUtils.startAppService(app(), "com.example.game.snake");
		runStartedServices();
		// Over a game the icon guide shows, and a tap dismisses it.
		assertNotNull(guide(R.drawable.guide_desk_icon));
		tap(find(DeskIcon.class));
		assertNull(guide(R.drawable.guide_desk_icon));

		// After the services stop and start again, the icon returns without its guide, so the
		// shown state lasts across restarts.
		stopServices();
		AppUtils.startAppService(app(), "com.example.game.snake");
		runStartedServices();
		assertNotNull(find(DeskIcon.class));
		assertNull(guide(R.drawable.guide_desk_icon));
	}
}
