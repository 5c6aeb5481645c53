/*
 * Opens the system chooser to share a fixed plain-text message, then reports a share to the
 * activity's listener.
 */
package com.mellario.barrage;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ShareClickListener implements OnClickListener {
    final MainActivity activity;

    ShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, "最好玩的冒泡弹幕来了，边玩游戏边吐槽吧！http://www.share.example/gamecenter/erweima.html");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
        // This runs right after the chooser is launched, before the user picks or cancels a
        // target, so the true flag does not mean a share finished.
        activity.listenerShared.onShared(true, 6);
    }
}
