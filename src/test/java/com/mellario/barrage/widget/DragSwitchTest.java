/*
 * Checks the panel that a tap on the desk icon opens, and the windows behind its buttons. An
 * activity button is built from the backend's answer and its icon is cached. The settings window
 * pauses danmu and applies its switch and slider, and the back key and its width are checked.
 * Other tests cover the image loader's failure and re-put paths, the messages shown when the
 * network or a room is missing, and the nickname window that comes first for a user without a
 * nick. BarrageApplication and ImageCachee statics are reset where a test needs a first-run state.
 */
package com.mellario.barrage.widget;

import static com.mellario.barrage.widget.FloatWindows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.load.biz.ActivityBusiness;
import com.mellario.barrage.load.img.ImageCachee;
import com.mellario.barrage.load.img.ImageLoader;
import com.mellario.barrage.ui.WebActivity;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.xmpp.ConnectManager;
import com.mellario.opensky.barrage.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The panel that a tap on the desk icon opens, and the windows its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class DragSwitchTest {

	@Before
	public void setUp() throws Exception {
		FloatWindows.setUp();
	}

	@After
	public void tearDown() {
		FloatWindows.tearDown();
	}

	@Test
	public void activityButtonOpensTheActivityPage() throws Exception {
		// Cleared together with the image cache, so the service must ask the backend again, as on
		// a first start.
		BarrageApplication.iconActivitys = null;
		ImageCachee.cachee = null; // as in a new process
		startMopo(5002);
		waitFor("the activities the desk icon asks for", () -> BarrageApplication.iconActivitys != null);
		// Activities that arrive while the panel is open, as when it opens before the answer.
		BarrageApplication.iconActivitys = null;
		tap(find(DeskIcon.class));
		// A panel opened before the answer has no activity button. The button appears once
		// queryActivity answers, while the panel is still open.
		assertNull(button("周末弹幕大赛"));
		new ActivityBusiness().queryActivity();
		waitFor("the activity button", () -> button("周末弹幕大赛") != null);
		// A second activity name must not become a button.
		assertNull(button("新版本体验"));
		// Its icon comes from the backend, and is kept in memory and on disk.
		FloatIconView contest = (FloatIconView) button("周末弹幕大赛");
		// The cache key is the sanitized icon URL.
		String key = AppUtils.sanitizeFileName("http://barrage.example:5000/img/contest_icon.png");
		// Waits until the cache holds the bitmap and the button draws that same bitmap object.
		waitFor("the icon", () -> ImageCachee.getInstance().get(key) != null
				&& ((BitmapDrawable) contest.img.getDrawable()).getBitmap() == ImageCachee.getInstance().get(key));
		// After removal from memory, the bitmap must still come back from disk.
		ImageCachee.getInstance().remove(key);
		assertNotNull(ImageCachee.getInstance().getWithDisk(key));

		click(button("周末弹幕大赛"));
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The page URL is the activity link with username set to the owner's account in lower
		// case.
		assertEquals("http://barrage.example:5000/act/contest?username="
				+ AppConfig.chatClient.getOwner().getAccount().toLowerCase(), page.getStringExtra("_url"));
		assertEquals("周末发弹幕最多的玩家获得纪念徽章。", page.getStringExtra("_detail"));
	}

	/**
	 * Returns true when the danmu clock advances over one second of main-looper time; a paused
	 * view keeps the same time.
	 */
	private static boolean clockRuns(MyDanmuView danmu) {
		long before = danmu.getCurrentTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return danmu.getCurrentTime() > before;
	}

	@Test
	public void settingsWindowPausesTheDanmuAndItsSwitchAndSliderTakeEffect() throws Exception {
		startMopo(5002);
		tap(find(DeskIcon.class));
		assertTrue(clockRuns(find(MyDanmuView.class)));
		click(button(R.string.btn_set));
		SettingsWindow settings = find(SettingsWindow.class);
		// While the settings window is open, the danmu clock stops.
		assertFalse(clockRuns(find(MyDanmuView.class)));

		click(settings.findViewById(R.id.radio_size));
		SeekBar bar = settings.findViewById(R.id.seek_bar);
		// Dragging across the whole bar sets the size to 100, and the scale becomes 1.0 + 0.016 ×
		// 100 = 2.6.
		drag(bar, 0, 1, bar.getWidth(), 1);
		assertEquals(100, AppConfig.getFontSize());
		assertEquals(2.6f, DanmakuGlobalConfig.DEFAULT.getScaleTextSize(), 0.001f);

		// Switching danmu off and leaving removes the danmu view. Switching it on again in a new
		// settings window brings the view back with its clock running.
		click(settings.findViewById(R.id.btn_switch));
		click(settings.findViewById(R.id.btn_back));
		assertNull(find(SettingsWindow.class));
		assertNull(find(MyDanmuView.class));

		tap(find(DeskIcon.class));
		click(button(R.string.btn_set));
		click(find(SettingsWindow.class).findViewById(R.id.btn_switch));
		click(find(SettingsWindow.class).findViewById(R.id.btn_back));
		assertNotNull(find(MyDanmuView.class));
		assertTrue(clockRuns(find(MyDanmuView.class)));
	}

	@Test
	public void settingsWindowFitsThePortraitWidthAndOneBackPressClosesIt() {
		startMopo(5002);
		tap(find(DeskIcon.class));
		click(button(R.string.btn_set));
		SettingsWindow settings = find(SettingsWindow.class);
		// The demo area is five sixths of the screen width; for example, 1080 gives 900.
		assertEquals(AppConfig.screenWidth * 5 / 6, settings.findViewById(R.id.sv_demo).getLayoutParams().width);

		// Only the key going up closes the window; a key going down alone must leave it open.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertNotNull("closed on the key going down", find(SettingsWindow.class));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertNull(find(SettingsWindow.class));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images for real
	public void anIconThatIsNoImageReportsFailureAndARePutIconStaysDrawable() throws Exception {
		List<Object[]> results = new ArrayList<>();
		// The callback receives the URL and the bitmap, with null as the bitmap when the answer
		// cannot be decoded.
		ImageLoader loader = new ImageLoader((url, bitmap) -> results.add(new Object[] {url, bitmap}));
		String page = "http://barrage.example:5000/act/contest";
		loader.load(page);
		waitFor("the failure of a page that is no image", () -> results.size() == 1);
		assertEquals(page, results.get(0)[0]);
		assertNull(results.get(0)[1]);

		Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageCachee.getInstance().putWithDisk("icon", icon);
		// Putting the same bitmap a second time must not recycle it, even though it replaces its
		// own entry.
		ImageCachee.getInstance().putWithDisk("icon", icon);
		assertFalse(icon.isRecycled());
	}

	@Test
	public void talkAndSendFirstTellWhatIsMissing() throws Exception {
		AppUtils.startAppService(app(), "com.example.app.notes");
		runStartedServices();
		// Login is awaited first, so that the network, and then the room, are the only things
		// missing below.
		waitFor("login", () -> ConnectManager.getInstance().isLogined());
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();

		// With no active network, talk shows a dialog with the no-network text.
		shadowOf(network).setActiveNetworkInfo(null);
		tap(find(DeskIcon.class));
		click(button(R.string.btn_talk));
		assertEquals(app().getString(R.string.state_no_network),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_info)).getText().toString());

		// With the network restored, send outside a joined room shows a toast asking to join a
		// room.
		shadowOf(network).setActiveNetworkInfo(online);
		tap(find(DeskIcon.class));
		click(button(R.string.btn_send));
		assertEquals(app().getString(R.string.state_join_room), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutANickTheNickWindowComesFirstWithARandomNick() throws Exception {
		// With the chat user dropped, talk opens the nick window first.
		dropChat();
		startMopo(5002);
		waitForRoom(HALL);
		tap(find(DeskIcon.class));
		click(button(R.string.btn_talk));
		CreateNickNameView nickWindow = find(CreateNickNameView.class);
		EditText nick = nickWindow.findViewById(R.id.edt_nick);
		// The field is filled with a random nick in the background.
		waitFor("a random nick", () -> nick.length() > 0);

		click(withText(nickWindow, R.string.ok));
		waitFor("the nick saved", () -> find(CreateNickNameView.class) == null);
		// Confirming saves the field's nick as the owner's name, and talk then opens the chat
		// room.
		assertEquals(nick.getText().toString(), AppConfig.chatClient.getOwner().name);
		tap(find(DeskIcon.class));
		click(button(R.string.btn_talk));
		assertNotNull(find(ChatRoomLayout.class));
	}
}
