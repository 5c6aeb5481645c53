/*
 * Shows a full-screen floating chat input over a lightly dimmed background. Sent messages go with
 * their colour to a shared ChatManager for ChatManager.lastRoomID. Text left in the field is saved
 * when the input is dismissed and put back on the next show.
 */
package com.mellario.barrage.widget.helper;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.widget.ChatEditLayout;
import com.mellario.barrage.widget.ChatEditLayout.SendButtonClickListener;
import com.mellario.barrage.xmpp.ChatManager;

public class DanmuInputOpenHelper extends AbsViewOpenHelper{
    /**
     * Draft text carried from one dismissal to the next show.
     */
    public String lastTxt = "";
    /**
     * Static, so every instance shares it; it is created on the first send.
     */
    static ChatManager chatManager;
    
    @Override
    void beforeDismiss() {
		// The text is captured before hideEvent runs on the layout.
		lastTxt = ((ChatEditLayout) view).getEditText();
		((ChatEditLayout)view).hideEvent();
    }
	@Override
	View createView() {
		return new ChatEditLayout(AppConfig.appContext);
	}
    
    @Override
    void viewCreated() {
        ((ChatEditLayout)view).setEditLayoutBackgroundColor(0xffebebeb);
        ((ChatEditLayout)view).setOnSendButtonClickListener(new ChatEditLayout.SendButtonClickListener() {
            
            @Override
            public void onClick(String message,int color) {
                if (chatManager==null) {
                    chatManager = new ChatManager();
                }
                // The room id is read at send time, so it follows whatever lastRoomID holds then.
                chatManager.chat2Group(message,color,ChatManager.lastRoomID);
                
            }
        });
        ((ChatEditLayout)view).setOnClick(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Goes through removeView so that the draft is saved in beforeDismiss.
                removeView();
            }
        });
    }

	@Override
    LayoutParams getWindowManagerParams() {
        if (windowManagerParams==null) {
            windowManagerParams = new LayoutParams(LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_TOUCH_MODAL);
            windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_DIM_BEHIND;
            windowManagerParams.type = LayoutParams.TYPE_PHONE;
            // Covers the whole screen at 0.1 dim; the params are built once and reused.
            windowManagerParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            windowManagerParams.width = LayoutParams.MATCH_PARENT;
            windowManagerParams.height = LayoutParams.MATCH_PARENT;
            windowManagerParams.dimAmount = 0.1f;  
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
    }
    /**
     * The saved draft is restored before showEvent.
     */
    @Override
    void viewBeforeShow() {
        ((ChatEditLayout) view).setEditText(lastTxt);
        ((ChatEditLayout)view).showEvent();
    }
    
}
