/*
 * Shows toasts and custom-layout alert dialogs from AppConfig.appContext rather than from an
 * activity. Each dialog is created, given the system-alert window type, inflated from a layout,
 * and wired to button listeners wrapped with the dialog. It is then shown, and its content view
 * and width are set afterwards. Width is four fifths of the shorter screen side, taken from
 * AppConfig.screenWidth and screenHeight, which must already be filled.
 */
package com.mellario.barrage.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.barrage.config.AppConfig;
import com.mellario.opensky.barrage.R;

public class DialogUtils {

	public static void showToast(int textRes) {
		Toast.makeText(AppConfig.appContext, textRes, Toast.LENGTH_LONG).show();
	}

	public static void showInfoDialog(int txt_info, OnClickListener listener,
			int btn_ok) {
		LayoutInflater inflater = (LayoutInflater) AppConfig.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog dialog = new AlertDialog.Builder(AppConfig.appContext)
				.create();
		// The system-alert window type lets a dialog built on the application context be shown
		// without an activity window.
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		View view = inflater.inflate(R.layout.info_dialog_layout, null);
		Button btn_OK = (Button) view.findViewById(R.id.btn_OK);
		btn_OK.setOnClickListener(new InfoDialogOkListener(listener, dialog));
		btn_OK.setText(btn_ok);
		((TextView) view.findViewById(R.id.txt_info)).setText(txt_info);
		dialog.show();
		// AlertDialog installs its own content when first shown, so the custom view is set only
		// after show to keep it from being replaced.
		dialog.getWindow().setContentView(view);
		// Uses the shorter side so the width fits in either orientation, e.g. 1080x1920 gives 1080
		// * 4 / 5 = 864 px.
		int width = AppConfig.screenHeight > AppConfig.screenWidth ? AppConfig.screenWidth
				: AppConfig.screenHeight;
		dialog.getWindow().setLayout(width * 4 / 5,
				LayoutParams.WRAP_CONTENT);
	}

	public static void showTwoButtonDialog(int txt_info,
			OnClickListener listenerOK, int btnOK,
			OnClickListener listenerCancel, int btnCancel) {
		LayoutInflater inflater = (LayoutInflater) AppConfig.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog dialog = new AlertDialog.Builder(AppConfig.appContext)
				.create();
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		View view = inflater.inflate(R.layout.close_dialog, null);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setText(btnOK);
		btn_ok.setOnClickListener(new ConfirmDialogOkListener(listenerOK, dialog));
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setText(btnCancel);
		btn_cancel.setOnClickListener(new ConfirmDialogCancelListener(listenerCancel, dialog));
		((TextView) view.findViewById(R.id.text_info)).setText(txt_info);
		dialog.show();
		dialog.getWindow().setContentView(view);
		int width = AppConfig.screenHeight > AppConfig.screenWidth ? AppConfig.screenWidth
				: AppConfig.screenHeight;
		dialog.getWindow().setLayout(width * 4 / 5,
				LayoutParams.WRAP_CONTENT);
	}
}
