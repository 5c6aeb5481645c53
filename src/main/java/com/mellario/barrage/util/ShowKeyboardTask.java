/*
 * Posted by AppUtils.showSoftInputDelayed to run 100 ms later. When run, it makes the held
 * EditText focusable, requests focus, and then asks the input method manager to show the keyboard
 * for it.
 */
package com.mellario.barrage.util;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardTask implements Runnable {

	private final EditText editText;

	ShowKeyboardTask(EditText editText) {
		this.editText = editText;
	}

	@Override public void run() {
		Log.e("hdt", "显示软键盘");
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
}
