package com.mellario.barrage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellario.barrage.service.MopoService;

/**
 * Registered by DeskIcon for ACTION_CLOSE_SYSTEM_DIALOGS (the home key among others): it closes
 * the windows opened from the panel's buttons.
 */
public class SystemDialogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MopoService.deskIconOpenHelper != null) {
			MopoService.deskIconOpenHelper.removeAllSonViews();
		}
	}
}
