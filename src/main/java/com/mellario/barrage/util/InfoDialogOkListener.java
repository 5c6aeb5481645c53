package com.mellario.barrage.util;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dismisses the dialog, then passes the click on to the listener if there is one.
 */
class InfoDialogOkListener implements OnClickListener {

	private final OnClickListener listener;
	private final AlertDialog dialog;

	InfoDialogOkListener(OnClickListener listener, AlertDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
