/*
 * Opens HelpActivity from MainActivity when clicked; MainActivity uses it as the action of the
 * floating-window permission dialog.
 */
package com.mellario.barrage;

import android.content.Intent;
import android.view.View;

import com.mellario.barrage.ui.HelpActivity;

class HelpClickListener implements View.OnClickListener {

	final MainActivity activity;

	HelpClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
	}

}
