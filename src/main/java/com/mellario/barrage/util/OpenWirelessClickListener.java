/*
 * Click handler that opens the system wireless settings with the application context, ignoring the
 * clicked view.
 */
package com.mellario.barrage.util;

import android.view.View;
import android.view.View.OnClickListener;

import com.mellario.barrage.config.AppConfig;

class OpenWirelessClickListener implements OnClickListener {
	@Override
	public void onClick(View v) {
		AppUtils.openWirelessSettings(AppConfig.appContext);
	}
}
