/*
 * Shows a guide image as a transparent floating window near the top centre of the screen, removed
 * when the user touches outside it. Dismissing it clears the drag-switch guide flag in AppConfig.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.opensky.barrage.R;

public class ChatRoomGuideOpenHelper extends AbsViewOpenHelper{

    @Override
    void beforeDismiss() {
        super.beforeDismiss();
        // The flag is cleared on the first dismissal, so later dismissals leave it unchanged.
        if (AppConfig.isNeedGuideDragswitch()) {
            AppConfig.setNeedGuideDragswitch(false);
        }
    }

    @Override
    View createView() {
        return new ImageView(AppConfig.appContext);
    }

    @Override
    LayoutParams getWindowManagerParams() {
        // Built once, so y keeps the screen height from the first show: e.g. height 1920 and 160
        // dip at density 3 (480 px) gives y = 960 − 480 = 480 px below the top.
        if (windowManagerParams==null) {
            windowManagerParams = new LayoutParams(LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_TOUCH_MODAL);
            windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            windowManagerParams.type = LayoutParams.TYPE_PHONE;
            windowManagerParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL ;
            windowManagerParams.width = LayoutParams.WRAP_CONTENT;
            windowManagerParams.height = LayoutParams.WRAP_CONTENT;
            
            windowManagerParams.y = AppConfig.screenHeight / 2- DensityUnits.dip.toPx(160);
            
            windowManagerParams.format = PixelFormat.TRANSPARENT;
        }
        
        return windowManagerParams;
    }

    @Override
    boolean isOutSideTouchHideView() {
        return true;
    }

    @Override
    void outSideTouchHideAction() {
        super.outSideTouchHideAction();
    }

    @Override
    void viewBeforeShow() {
        super.viewBeforeShow();
    }

    /**
     * The guide image is set once, right after the view is created.
     */
    @Override
    void viewCreated() {
        ((ImageView)view).setBackgroundResource(R.drawable.guide_chat);
    }

}
