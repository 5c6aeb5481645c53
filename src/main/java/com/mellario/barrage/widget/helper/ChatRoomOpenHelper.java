/*
 * Shows the chat room layout as a centred floating panel that dims the screen behind it. It is
 * removed by its close button or by a touch outside it. showEvent runs before each add and
 * dismissEvent before each removal.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.widget.ChatRoomLayout;

public class ChatRoomOpenHelper extends AbsViewOpenHelper{
    @Override
    void beforeDismiss() {
        super.beforeDismiss();
        ((ChatRoomLayout)view).dismissEvent();
    }
	@Override
	View createView() {
		return new ChatRoomLayout(AppConfig.appContext);
	}
    
    @Override
    void viewCreated() {
        ((ChatRoomLayout)view).setOnClosedBtnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through removeView so that the dismissEvent hook runs.
				removeView();
			}
		});
    }

	@Override
    LayoutParams getWindowManagerParams() {
        // Flags are built once, but the size is recomputed on every call so each show uses the
        // current orientation.
        if (windowManagerParams==null) {
            windowManagerParams = new LayoutParams(LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_TOUCH_MODAL);
            windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_DIM_BEHIND;
            windowManagerParams.type = LayoutParams.TYPE_PHONE;
            windowManagerParams.gravity = Gravity.CENTER;
            windowManagerParams.format = PixelFormat.TRANSPARENT;
            windowManagerParams.dimAmount = 0.3f;  
        }
        // Landscape keeps a 7:6 shape, e.g. height 1080 gives 925 and width 7*925/6 = 1079;
        // portrait width 1080 gives 945 and height 1920 gives 1493.
        if (AppConfig.isLandscape()) {
            windowManagerParams.height = 6*AppConfig.screenHeight/7;
            windowManagerParams.width = 7*windowManagerParams.height/6;
        }else {
            windowManagerParams.width = 7*AppConfig.screenWidth/8;
            windowManagerParams.height = 7*AppConfig.screenHeight/9;
        }
        return windowManagerParams;
    }
    @Override
    boolean isOutSideTouchHideView() {
        return true;
    }
    @Override
    void outSideTouchHideAction() {
    }
    @Override
    void viewBeforeShow() {
        ((ChatRoomLayout)view).showEvent();
    }
    
}
