/*
 * Opens WebActivity directly with a URL extra and a detail extra, and checks what it loads, which
 * service it tells, and how its web client handles links. A link the page follows must survive a
 * recreate. A link carrying the spring keyword and a $$1$$ suffix is intercepted and turned into a
 * share: a share activity opens, and its first item leads to a system chooser holding a send
 * intent. The page is then told through a javascript URL. The last test leaves out the detail
 * extra and checks that the share still starts.
 */
package com.mellario.barrage.ui;

import static com.mellario.barrage.HomeScreenTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.mellario.barrage.service.MopoService;
import com.mellario.opensky.barrage.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The activity page, opened with its extras as the desk panel opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * Loaded first by every test; the first test compares the loaded URL with it.
	 */
	private static final String PAGE = "http://www.app.example/activity/spring.html";

	private static ActivityController<WebActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("_url", PAGE);
		// The detail holds two parts separated by '|'. The share text built later begins with the
		// second part, as the second test checks.
		intent.putExtra("_detail", "春节活动|快来参加");
		return Robolectric.buildActivity(WebActivity.class, intent).setup();
	}

	@Test
	public void showsPageOfExtrasRemovesFloatAndKeepsFollowedLinkAfterRestart() {
		ActivityController<WebActivity> controller = open();
		WebView web = controller.get().findViewById(R.id.web);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// The most recently started service is the message to MopoService, and only its service_id
		// extra is checked.
		List<Intent> started = shadowOf(controller.get()).getAllStartedServices();
		Intent told = started.get(started.size() - 1);
		assertEquals(MopoService.class.getName(), told.getComponent().getClassName());
		assertEquals(5003, told.getIntExtra("service_id", 0));

		String next = "http://www.app.example/activity/rules.html";
		// The client is called directly, as if the page had followed a link. The activity must
		// keep that link, so that recreate, which builds a new activity, loads it instead of the
		// extra's URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		controller.recreate();
		assertEquals(next, shadowOf((WebView) controller.get().findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void shareLinkSharesThroughSystemAndTellsThePage() {
		WebActivity page = open().get();
		WebView web = page.findViewById(R.id.web);
		String link = "http://www.app.example/activity/" + WebActivity.KEY_WORD_SPRING_2015 + "$$1$$";
		// true means the client consumed the link instead of letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

		// The share activity is not launched by Robolectric, so it is built here from the intent
		// the page started. The latest alert dialog is then its list.
		Robolectric.buildActivity(OnekeyShare.ShareActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(share).clickOnItem(0);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the detail's second part, a space, and the link with the $$1$$ suffix
		// removed.
		assertEquals("快来参加 http://www.app.example/activity/" + WebActivity.KEY_WORD_SPRING_2015,
				send.getStringExtra(Intent.EXTRA_TEXT));
		// After sharing, the page is notified by loading a javascript URL, which becomes the web
		// view's last loaded URL.
		assertEquals("javascript:doshared()", shadowOf(web).getLastLoadedUrl());
		assertTrue(logged("mpbarrage.shared"));
	}

	@Test
	public void shareLinkOfAPageOpenedWithoutDetailStillShares() {
		// Without a _detail extra, a share link must still open the share activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("_url", PAGE);
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.web);
		String link = "http://www.app.example/activity/" + WebActivity.KEY_WORD_SPRING_2015 + "$$1$$";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(OnekeyShare.ShareActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
