/*
 * Drives the settings activity under Robolectric, reaching it the way a user does. The home
 * screen's setting button is clicked, and the intent it starts is replayed into a new
 * SettingActivity. One test checks the danmu switch, its confirmation dialog, its icon and the
 * back button. The other moves the one shared seek bar under each of three radio choices and
 * checks that AppConfig and the global danmaku config follow. Both tests read and change AppConfig
 * and DanmakuGlobalConfig.DEFAULT statics, so their assertions depend on the values those statics
 * hold.
 */
package com.mellario.barrage.ui;

import static com.mellario.barrage.HomeScreenTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mellario.barrage.MainActivity;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.AppUtils;
import com.mellario.opensky.barrage.R;

import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 弹幕设置, opened by the home screen's txt_setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private ActivityController<SettingActivity> open() {
		// Set before MainActivity is built, so the flag is already in force when the home screen
		// starts.
		AppConfig.setNeedShowStartPage(false);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.txt_setting).performClick();
		// Robolectric queues started activities instead of launching them. The intent is taken
		// from the shadow's queue and its target is checked. It is then passed to buildActivity,
		// so the settings screen gets exactly the extras the home screen put in.
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, settings).setup();
	}

	@Test
	public void turningDanmuOffAsksFirstTurningOnDoesNotAndBackCloses() {
		SettingActivity settings = open().get();
		ImageView button = settings.findViewById(R.id.btn_switch);
		assertTrue(AppConfig.isOpenDanmu());
		// Turning off only shows the confirmation dialog. The switch still reads on until the
		// dialog's OK is pressed, as the next two asserts show.
		button.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertTrue(AppConfig.isOpenDanmu());
		confirm.findViewById(R.id.btn_ok).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(AppConfig.isOpenDanmu());
		// The icon is checked by the resource it was created from: after turning off, the button
		// shows btn_open, and after turning on, btn_close.
		assertEquals(R.drawable.btn_open, shadowOf(button.getDrawable()).getCreatedFromResId());

		// Turning on takes effect at once, with no dialog.
		button.performClick();
		assertTrue(AppConfig.isOpenDanmu());
		assertEquals(R.drawable.btn_close, shadowOf(button.getDrawable()).getCreatedFromResId());

		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void slidersAreKeptAndAppliedToTheDanmakuConfig() {
		ActivityController<SettingActivity> controller = open();
		SettingActivity settings = controller.get();
		SeekBar bar = settings.findViewById(R.id.seek_bar);
		// DEFAULT is the shared global danmaku config, so the values read below are the ones the
		// slider wrote into it.
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;

		// One SeekBar serves all three settings; the radio button picked decides which value it
		// edits and shows.
		settings.findViewById(R.id.radio_speed).performClick();
		slideTo(bar, 0.25f);
		int speed = bar.getProgress();
		assertEquals(speed, AppConfig.getSpeed());
		// Speed is inverted, so a higher progress gives a smaller factor. For example, progress 25
		// gives 0.7 + 0.01 × 75 = 1.45.
		assertEquals(0.7f + 0.01f * (100 - speed), config.getScrollSpeedFactor(), 0.001f);

		settings.findViewById(R.id.radio_size).performClick();
		slideTo(bar, 0.75f);
		int size = bar.getProgress();
		assertEquals(size, AppConfig.getFontSize());
		// For example, a progress of 75 gives 1.0 + 0.016 × 75 = 2.2.
		assertEquals(1.0f + 0.016f * size, config.getScaleTextSize(), 0.001f);

		settings.findViewById(R.id.radio_alpha).performClick();
		slideTo(bar, 0.5f);
		int alpha = bar.getProgress();
		assertEquals(alpha, AppConfig.getTransparency());
		// For example, a progress of 50 gives 0.4 + 0.006 × 50 = 0.7.
		assertEquals(0.4f + 0.006f * alpha, config.getTransparency(), 0.001f);

		// Going back to size must put the stored size back on the bar, not leave the alpha value
		// showing.
		settings.findViewById(R.id.radio_size).performClick();
		assertEquals(size, bar.getProgress());
		// Tearing the activity down is what writes the log event and the saved font size checked
		// below. The -1 default makes a missing key fail the comparison.
		controller.pause().stop().destroy();
		assertTrue(logged("mpbarrage.settings.action"));
		assertEquals(size, AppUtils.getDanmuSettings().getInt("set_font", -1));
	}

	/** A tap on the bar at the fraction of its width. */
	private static void slideTo(SeekBar bar, float fraction) {
		// Layout runs on the main looper. Idling it first gives the bar the width and height that
		// the tap position is computed from.
		shadowOf(Looper.getMainLooper()).idle();
		// The point lies inside the padded track. For example, width 500, padding 20 on each side
		// and fraction 0.25 give x = 20 + 0.25 × 460 = 135.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0);
		bar.dispatchTouchEvent(event);
		// The same event object is reused for the release at the same point, so the bar sees a tap
		// with no movement. It is recycled back to the pool afterwards.
		event.setAction(MotionEvent.ACTION_UP);
		bar.dispatchTouchEvent(event);
		event.recycle();
	}
}
