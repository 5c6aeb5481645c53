/*
 * Shows a guide image for sending danmaku as a transparent floating window near the top right,
 * removed when the user touches outside it. Dismissing it clears the same drag-switch guide flag
 * in AppConfig that ChatRoomGuideOpenHelper clears.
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

public class DanmuInputGuideOpenHelper extends AbsViewOpenHelper{

    @Override
    void beforeDismiss() {
        super.beforeDismiss();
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
        // Built once, so the position keeps the orientation and screen size from the first show.
        if (windowManagerParams==null) {
            windowManagerParams = new LayoutParams(LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_TOUCH_MODAL);
            windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            windowManagerParams.type = LayoutParams.TYPE_PHONE;
            // With RIGHT gravity, x is measured from the right edge.
            windowManagerParams.gravity = Gravity.TOP| Gravity.RIGHT;
            windowManagerParams.width = LayoutParams.WRAP_CONTENT;
            windowManagerParams.height = LayoutParams.WRAP_CONTENT;
            
            // Landscape insets a quarter of the screen width from the right, while portrait insets
            // 20 dip; both set y to half the screen plus 60 dip, e.g. 1920 px at density 3 gives
            // 960 + 180 = 1140.
            if (AppConfig.isLandscape()) {
                windowManagerParams.x = AppConfig.screenWidth/4;
                windowManagerParams.y = AppConfig.screenHeight/2+DensityUnits.dip.toPx(60);
            }else {
                windowManagerParams.x =DensityUnits.dip.toPx(20);
                windowManagerParams.y = AppConfig.screenHeight/2+DensityUnits.dip.toPx(60);
            }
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
        ((ImageView)view).setBackgroundResource(R.drawable.guide_send_dammu);
    }

}
