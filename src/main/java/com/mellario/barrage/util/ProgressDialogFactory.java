/*
 * Creates a spinner progress dialog with the given message, and the flag decides whether a touch
 * outside cancels it; the caller must show the dialog.
 */
package com.mellario.barrage.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogFactory {

	public static ProgressDialog createProgressDialog(String message,
			Context context,boolean isOutSideCancle) {

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(isOutSideCancle);
		dialog.setMessage(message);

		return dialog;
	}

}
