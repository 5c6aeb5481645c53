/*
 * With the build brand set to Xiaomi, MainActivity shows a float-permission dialog. Its OK button
 * closes the dialog and starts HelpActivity. After HelpActivity has been set up, a second
 * MainActivity must show no further dialog.
 */
package com.mellario.barrage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.mellario.barrage.MainActivity;
import com.mellario.barrage.config.AppConfig;
import com.mellario.opensky.barrage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * 帮助, as the float-permission dialog of the home screen opens it on the one brand that needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void floatPermissionDialogOpensHelpAndDoesNotComeBack() {
		ShadowBuild.setBrand("Xiaomi");
		// initialize comes after setBrand, and the start page is turned off so the dialog belongs
		// to the home screen.
		AppConfig.initialize(RuntimeEnvironment.getApplication());
		AppConfig.setNeedShowStartPage(false);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.btn_OK).performClick();
		assertFalse(warning.isShowing());

		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		Robolectric.buildActivity(HelpActivity.class, help).setup();

		// Counting the shown dialogs before and after a new MainActivity proves none was added; a
		// second warning would raise the count by one.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
