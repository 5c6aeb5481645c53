/*
 * Opens FeedbackActivity and submits it in three ways. With no text it shows the feedback_error
 * toast and stays open. With content and contact text it finishes and shows feedback_sucess. With
 * only spaces it gets past the screen's own check, and the server's reason is shown after
 * commit_failed while the screen stays.
 */
package com.mellario.barrage.ui;

import static com.mellario.barrage.HomeScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.mellario.opensky.barrage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 意见反馈, opened from the sliding menu, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void emptyContentIsRefusedSentContentClosesScreen() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.btn_submit).performClick();
		// The empty case is checked at once, with no wait, so the refusal must happen before any
		// request.
		assertEquals(feedback.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.edit_back)).setText("弹幕太快了");
		((EditText) feedback.findViewById(R.id.edit_back_cont)).setText("qq 10001");
		feedback.findViewById(R.id.btn_submit).performClick();
		// The send is asynchronous, so the test waits for the screen to finish before reading the
		// toast.
		waitUntil(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feedback_sucess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contentTheServerRefusesTellsWhyAndStays() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.edit_back)).setText("   ");
		feedback.findViewById(R.id.btn_submit).performClick();
		// The wait ends on the first toast, so the screen must show none for blank text before the
		// server's answer arrives.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(feedback.getString(R.string.commit_failed) + "feedback content is empty",
				ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}
}
