package com.mellario.barrage.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

/**
 * Edit bar with a colour button, an edit box and a send button, and above it a row of colours that
 * the colour button opens. Any area of this layout the two do not cover is a backdrop whose taps
 * go to the setOnClick listener.
 */
public class ChatEditLayout extends LinearLayout {

	/**
	 * The colours a danmu can take; the first, white, is the default.
	 */
	private static final int[] COLORS = { 0xffffffff, 0xffff3333, 0xffff9900,
			0xffffee00, 0xff33cc33, 0xff33ccff, 0xffcc66ff };

	LinearLayout editLayout;
	LinearLayout colorLayout;
	View btnColor;
	EditText editText;
	Button btnSend;
	int color = COLORS[0];
	SendButtonClickListener sendListener = null;

	public ChatEditLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		int dp8 = DensityUnits.dip.toPx(8);

		colorLayout = new LinearLayout(context);
		colorLayout.setGravity(Gravity.CENTER_VERTICAL);
		colorLayout.setPadding(dp8, dp8, dp8, dp8);
		colorLayout.setBackgroundColor(0xcc333333);
		// Clickable layouts take the taps on their gaps, so those do not reach the backdrop.
		colorLayout.setClickable(true);
		addView(colorLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		editLayout = new LinearLayout(context);
		editLayout.setGravity(Gravity.CENTER_VERTICAL);
		editLayout.setPadding(dp8, dp8 / 2, dp8, dp8 / 2);
		editLayout.setClickable(true);

		btnColor = new View(context);
		btnColor.setOnClickListener(clickListener);
		LayoutParams colorLp = new LayoutParams(DensityUnits.dip.toPx(30),
				DensityUnits.dip.toPx(30));
		colorLp.rightMargin = dp8;
		editLayout.addView(btnColor, colorLp);

		editText = new EditText(context);
		editText.setSingleLine(true);
		// Dark text on the light bar that DanmuInputOpenHelper sets.
		editText.setTextColor(0xff333333);
		editLayout.addView(editText, new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1));

		btnSend = new Button(context);
		btnSend.setText(R.string.btn_send);
		btnSend.setOnClickListener(clickListener);
		editLayout.addView(btnSend, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		initColorLayout();
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnSend) {
				String word = editText.getText().toString();
				// A blank box sends nothing; a sent word is cleared from the box.
				if (sendListener != null && word.trim().length() > 0) {
					sendListener.onClick(word, color);
					editText.setText("");
				}
			} else if (v == btnColor) {
				colorLayout.setVisibility(colorLayout.getVisibility() == VISIBLE ? GONE
						: VISIBLE);
			} else {
				// One of the colours in the row: it becomes the colour of the next sends.
				color = (Integer) v.getTag();
				btnColor.setBackground(colorDrawable(color));
				colorLayout.setVisibility(GONE);
			}
		}
	};

	private GradientDrawable colorDrawable(int c) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(c);
		drawable.setStroke(DensityUnits.dip.toPx(1), 0xff888888);
		return drawable;
	}

	/**
	 * Fills the colour row on the first call. Every call closes the row and shows the chosen colour
	 * on the colour button.
	 */
	public void initColorLayout() {
		if (colorLayout.getChildCount() == 0) {
			for (int c : COLORS) {
				View item = new View(getContext());
				item.setBackground(colorDrawable(c));
				item.setTag(c);
				item.setOnClickListener(clickListener);
				LayoutParams lp = new LayoutParams(DensityUnits.dip.toPx(30),
						DensityUnits.dip.toPx(30));
				lp.rightMargin = DensityUnits.dip.toPx(8);
				colorLayout.addView(item, lp);
			}
		}
		colorLayout.setVisibility(GONE);
		btnColor.setBackground(colorDrawable(color));
	}

	public void setEditLayoutBackgroundResource(int resid) {
		editLayout.setBackgroundResource(resid);
	}

	public void setEditLayoutBackgroundColor(int c) {
		editLayout.setBackgroundColor(c);
	}

	public void setOnSendButtonClickListener(SendButtonClickListener listener) {
		sendListener = listener;
	}

	/**
	 * Taps on the backdrop, outside the colour row and the edit bar.
	 */
	public void setOnClick(OnClickListener listener) {
		setOnClickListener(listener);
	}

	public String getEditText() {
		return editText.getText().toString();
	}

	public void setEditText(String text) {
		editText.setText(text);
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Opens the soft keyboard on the edit box; must run on the main thread.
	 */
	public void showEvent() {
		AppUtils.showSoftInputDelayed(editText);
	}

	public void hideEvent() {
		AppUtils.hideSoftInput(editText);
		colorLayout.setVisibility(GONE);
	}

	public interface SendButtonClickListener {
		void onClick(String word, int color);
	}
}
