/*
 * Runs a first start under Robolectric with native graphics: the launcher MainActivity forwards to
 * LogoActivity, a click on goto_home forwards back to MainActivity, and the test then waits for
 * the DeskIcon floating window before capturing the home screen. show() prints and saves the
 * activity's decor view plus every other view the shadow window manager holds, and shot() draws a
 * single view into a PNG file.
 */
package com.mellario.barrage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import com.mellario.barrage.ui.LogoActivity;
import com.mellario.barrage.widget.DeskIcon;
import com.mellario.barrage.widget.FloatWindows;
import com.mellario.opensky.barrage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app as a user does: the manifest's Application, then the launcher activity. It prints
 * the activity in front and writes a screenshot of it, and of each floating window, to
 * target/screens/. It is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void firstStartShowsIntroThenGotoHomeShowsHome() throws Exception {
		// On a first start the launcher does not stay in front: the next activity it starts must
		// be the intro.
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intro = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), intro.getComponent().getClassName());

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, intro).setup().get();
		show(logo, "1-intro");
		logo.findViewById(R.id.goto_home).performClick();
		Intent home = shadowOf(logo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		// Built from the intent LogoActivity sent, as the system would build it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Each poll runs the services started so far, and the wait ends once FloatWindows.find
		// sees a DeskIcon window.
		FloatWindows.waitFor("the desk icon", () -> {
			FloatWindows.runStartedServices();
			return FloatWindows.find(DeskIcon.class) != null;
		});
		show(main, "2-home");
		assertFalse(main.isFinishing());
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("In front: " + activity.getClass().getName());
		File dir = new File("target/screens");
		dir.mkdirs();
		shot(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		// Views added through the window manager; the loop below skips activity decor views, so
		// only floating windows are saved.
		List<View> floats = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (int i = 0; i < floats.size(); i++) {
			View v = floats.get(i);
			if (v == activity.getWindow().getDecorView() || v.getClass().getName().endsWith("DecorView")) {
				continue;
			}
			System.out.println("Floating window: " + v.getClass().getName());
			// The index i keeps file names apart when several floating windows are open, for
			// example 2-home-float1.png.
			shot(v, new File(dir, name + "-float" + i + ".png"));
		}
	}

	private static void shot(View view, File file) throws Exception {
		// A view that was never laid out has zero size, so it is first measured within 320 by 470
		// pixels.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
			// Math.max(1, ...) keeps each side at least one pixel, because Bitmap.createBitmap
			// rejects a zero width or height.
			view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
