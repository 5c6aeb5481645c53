/*
 * Logs each share outcome with the share type passed through unchanged and a status code: 3
 * cancelled, 2 failed, 1 succeeded, 0 succeeded for share type 6.
 */
package com.mellario.barrage;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mellario.barrage.log.LogReporter;

class ShareResultCallback implements OnekeyShare.ShareResultListener {

	final MainActivity activity;

	ShareResultCallback(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onCancel(int type) {
		LogReporter.logShared("弹幕主体", type,3);
	}

	@Override
	public void onShared(boolean success, int type) {
		if (success) {
			if (type == 6) {
				LogReporter.logShared("弹幕主体", type,0);
			} else {
				LogReporter.logShared("弹幕主体", type,1);
			}
		} else {
			LogReporter.logShared("弹幕主体", type,2);
		}
	}

}
