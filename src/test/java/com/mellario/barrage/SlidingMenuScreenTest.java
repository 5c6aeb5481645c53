/*
 * Opens home with the start page off and clicks btn_account in setUp to show the SlidingMenu. The
 * tests then work through the menu's items: the nickname editor (after running the started
 * MopoService so that ConnectManager logs in), the update check, the feedback, help and about
 * screens, and sharing. find() walks the view tree to locate items by type and text, and the test
 * borrows waitUntil and logged from HomeScreenTest.
 */
package com.mellario.barrage;

import static com.mellario.barrage.HomeScreenTest.logged;
import static com.mellario.barrage.HomeScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.service.MopoService;
import com.mellario.barrage.ui.AboutActivity;
import com.mellario.barrage.ui.FeedbackActivity;
import com.mellario.barrage.ui.HelpActivity;
import com.mellario.barrage.widget.MenuNickEditLayout;
import com.mellario.barrage.widget.slidingmenu.SlidingMenu;
import com.mellario.barrage.xmpp.ConnectManager;
import com.mellario.opensky.barrage.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sliding menu of the home screen, opened by btn_account, against the stand-in backend and
 * the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuScreenTest {

	/**
	 * Kept so the share test can pause and resume home around the share screen.
	 */
	private ActivityController<MainActivity> homeScreen;
	private MainActivity home;
	private SlidingMenu menu;
	/**
	 * Set only by the nickname test; the other tests leave it null, so stopService skips destroy.
	 */
	private ServiceController<MopoService> service;

	@Before
	public void openMenu() {
		AppConfig.setNeedShowStartPage(false);
		homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
		home = homeScreen.get();
		// The menu is the first child of the activity's content frame.
		menu = (SlidingMenu) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		home.findViewById(R.id.btn_account).performClick();
		assertTrue(menu.isMenuShown());
	}

	@After
	public void stopService() {
		// Its desk icon would go on answering other tests' chat events.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void nickOfTwoToTwelveIsSavedOthersRefused() throws Exception {
		// The phone runs the services home started; they log in to the chat server.
		service = Robolectric.buildService(MopoService.class).create();
		// Each MopoService intent that home started during setup is replayed into this single
		// service instance.
		for (Intent started : shadowOf(home).getAllStartedServices()) {
			if (MopoService.class.getName().equals(started.getComponent().getClassName())) {
				service.withIntent(started).startCommand(0, 0);
			}
		}
		waitUntil(() -> ConnectManager.getInstance().isLogined());
		MenuNickEditLayout nick = find(menu, MenuNickEditLayout.class, null);
		nick.performClick();
		EditText edit = nick.findViewById(R.id.edt_nick);
		assertTrue(edit.isShown());

		// One character and thirteen characters lie just outside the accepted two to twelve, and
		// each one gets the invalid-nick toast.
		for (String refused : new String[] { "a", "abcdefghijklm" }) {
			edit.setText(refused);
			nick.findViewById(R.id.btn_nick_ok).performClick();
			assertEquals(home.getString(R.string.input_true_nick), ShadowToast.getTextOfLatestToast());
		}

		// A time-based suffix changes the nick from run to run and keeps it at most eleven
		// characters: six for "Tester" plus up to five digits.
		String name = "Tester" + System.currentTimeMillis() % 100000;
		edit.setText(name);
		nick.findViewById(R.id.btn_nick_ok).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog closes when the save finishes; after that the label shows the new
		// nick and the edit box is hidden.
		waitUntil(() -> !progress.isShowing());
		assertEquals(name, find(nick, TextView.class, null).getText().toString());
		assertFalse(edit.isShown());
	}

	@Test
	public void checkUpdateShowsSignWhenOneWaitsToastWhenNone() throws Exception {
		TextView update = find(menu, TextView.class, home.getString(R.string.check_update));
		update.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil(() -> !progress.isShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.notify).getVisibility());
		// Index 2 of getCompoundDrawables is the right-hand drawable, the sign beside the
		// check-update item.
		assertTrue(update.getCompoundDrawables()[2] != null);

		// Once the phone has the newest version the backend says so, and the app shows its words.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 2;
		// With versionCode raised to 2, the phone now matches the version the backend offers.
		update.performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		waitUntil(() -> !again.isShowing());
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackHelpAboutOpenTheirScreensAndBackClosesMenu() {
		// items and screens are matched by index: the i-th menu text opens the i-th activity.
		int[] items = { R.string.feed_back, R.string.help, R.string.about };
		List<Class<? extends Activity>> screens = Arrays.asList(FeedbackActivity.class, HelpActivity.class, AboutActivity.class);
		for (int i = 0; i < items.length; i++) {
			find(menu, TextView.class, home.getString(items[i])).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), opened.getComponent().getClassName());
			// Each screen is built from the intent that opened it and must not finish itself on
			// start.
			assertFalse(Robolectric.buildActivity(screens.get(i), opened).setup().get().isFinishing());
		}
		// While the menu is open, Back closes the menu instead of leaving home.
		home.onBackPressed();
		assertFalse(menu.isMenuShown());
		assertFalse(home.isFinishing());
	}

	/** A tap on the share item opens the share screen over home, which pauses home. */
	private ActivityController<OnekeyShare.ShareActivity> openShare() {
		find(menu, TextView.class, home.getString(R.string.share_to_friends)).performClick();
		// The item stays disabled while the share screen is open; the share test checks that it is
		// enabled again after home resumes.
		assertFalse(home.shareView.isEnabled());
		homeScreen.pause();
		return Robolectric.buildActivity(OnekeyShare.ShareActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void shareOpensAgainAfterACancelAndOthersOpensSystemChooserAndIsLogged() {
		ActivityController<OnekeyShare.ShareActivity> screen = openShare();
		// Cancelling the dialog finishes the share screen, and resuming home re-enables the share
		// item.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		homeScreen.resume();
		assertTrue(home.shareView.isEnabled());

		openShare();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		// The first item leads to the system chooser wrapping an ACTION_SEND intent.
		shadowOf(share).clickOnItem(0);

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(logged("mpbarrage.shared"));
	}

	/** The first view of the type under root, with the text when one is given. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		// A null text matches any view of the type; when a text is given, the view is cast to
		// TextView, so type must then be a TextView kind.
		if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((TextView) root).getText())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			// Searches depth-first in child order, so the first match in layout order wins;
			// returns null when nothing matches.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
