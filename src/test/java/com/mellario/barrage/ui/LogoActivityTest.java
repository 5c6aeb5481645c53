/*
 * Sets up LogoActivity and swipes its Screen pager left three times. The scroll must go to one
 * page width, then two, and stay at two on the third swipe, where the last page's goto_home button
 * is shown.
 */
package com.mellario.barrage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mellario.barrage.widget.Screen;
import com.mellario.opensky.barrage.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The intro's three pages, flipped by swipes in the Screen pager.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Test
	public void swipesFlipThroughThreePagesToGotoHome() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Screen pager = logo.findViewById(R.id.content);
		assertEquals(3, pager.getChildCount());
		// The width is the laid-out width, so it must be positive, or every expected offset would
		// be zero and prove nothing.
		int width = pager.getWidth();
		assertTrue(width > 0);
		for (int page = 1; page <= 3; page++) {
			swipeLeft(pager);
			// min(page, 2) expects width, 2·width, then 2·width again, since three pages leave the
			// last swipe nowhere to go; with width 480 that is 480, 960, 960.
			assertEquals(Math.min(page, 2) * width, pager.getScrollX());
		}
		assertTrue(pager.getChildAt(2).findViewById(R.id.goto_home).isShown());
	}

	private static void swipeLeft(Screen pager) {
		long down = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// The finger moves from 80% to 20% of the width in four events 200 ms apart, a left swipe
		// of 60% of a page.
		float[] xs = { pager.getWidth() * 0.8f, pager.getWidth() * 0.6f, pager.getWidth() * 0.4f, pager.getWidth() * 0.2f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, down + 200 * i, actions[i], xs[i], y, 0);
			pager.dispatchTouchEvent(event);
			event.recycle();
		}
		// Idling the main looper for a second lets the pager's flip run out before the frame is
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A frame drawn after the flip's time has passed.
		View root = pager.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
