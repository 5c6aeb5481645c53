package com.mellario.barrage.util;

import android.app.AlertDialog;
import android.view.View.OnClickListener;

/**
 * Dismisses the dialog, then passes the click on to the listener if there is one.
 */
class ConfirmDialogCancelListener extends InfoDialogOkListener {

	ConfirmDialogCancelListener(OnClickListener listener, AlertDialog dialog) {
		super(listener, dialog);
	}
}
