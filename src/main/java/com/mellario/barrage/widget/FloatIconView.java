/*
 * An icon-over-label tile inflated from float_icon_item_layout. It is used as a button in
 * DragSwitch.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.opensky.barrage.R;

public class FloatIconView extends LinearLayout {

	TextView txtTitle;
	ImageView img;

	public FloatIconView(Context context) {
		super(context);
		inflate(context, R.layout.float_icon_item_layout, this);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		img = (ImageView) findViewById(R.id.img);
		// 0xf0 is 240 out of 255, so the label's background is nearly opaque.
		txtTitle.getBackground().setAlpha(0xf0);
	}

	public void setImage(final int id) {
		img.setImageResource(id);
	}

	public void setImage(Bitmap bitmap) {
		img.setImageBitmap(bitmap);
	}

	public void setText(int stringId) {
		txtTitle.setText(stringId);
	}

	public void setText(String text) {
		txtTitle.setText(text);
	}

}
