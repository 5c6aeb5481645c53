/*
 * Builds a horizontal strip of floating-window buttons: one per item in
 * BarrageApplication.iconActivitys, then settings (only when there is at most one item), talk and
 * send. Activity buttons open a WebActivity for their item. Talk and send must first pass network,
 * connection, room and nickname checks before they show a helper-managed window, while settings
 * opens its window directly. The helper objects are created lazily and kept in fields, and
 * isAnySonViewShowing, removeAllSonViews and onAttachedToWindow all work on them. A listener set
 * through setOnButtonClickListener is told of every button click and of each back press.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mellario.barrage.BarrageApplication;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.load.img.ImageLoader;
import com.mellario.barrage.load.obj.ActivityItemResponse;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.ui.WebActivity;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DialogUtils;
import com.mellario.barrage.widget.helper.ChatRoomOpenHelper;
import com.mellario.barrage.widget.helper.DanmuInputOpenHelper;
import com.mellario.barrage.widget.helper.NickViewOpenHelper;
import com.mellario.barrage.widget.helper.SelectColorGuideOpenHelper;
import com.mellario.barrage.widget.helper.SettingWindowOpenHelper;
import com.mellario.barrage.xmpp.AccountBusiness;
import com.mellario.barrage.xmpp.ChatManager;
import com.mellario.barrage.xmpp.ConnectManager;
import com.mellario.opensky.barrage.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DragSwitch extends LinearLayout implements View.OnClickListener {

    /**
     * Above this many activity items the settings button is left out. One item gives 1 activity
     * button plus settings, talk and send (4 buttons). Two items give 2 plus talk and send (also
     * 4). Three items give 5.
     */
    private static final int ACTIVITY_COUNT = 1;
    private OnClickListener btnOnclickListener = null;
    DanmuInputOpenHelper danmuInputOpenHelper = null;
    SettingWindowOpenHelper settingWindowOpenHelper = null;
    ChatRoomOpenHelper chatRoomOpenHelper = null;
    NickViewOpenHelper nickViewOpenHelper = null;
    SelectColorGuideOpenHelper selectColorOpenHelper = null;
    private FloatIconView i_set, i_send, i_talk;
    /**
     * Keyed by icon URL so the image loader's tag leads back to its button. It stays null until
     * activity buttons are added, and checkActivityButton relies on that.
     */
    HashMap<String, FloatIconView> i_activitys;
    /**
     * One shared params object, given weight 1 in the constructor, so every button takes an equal
     * share of the strip's width.
     */
    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private Context context;

    public DragSwitch(Context context) {
        this(context, null);
    }

    public DragSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);
        lp.weight = 1;
        removeAllViews();
        // ----------------------------------------------------
        // 添加活动按钮
        if (BarrageApplication.iconActivitys != null && BarrageApplication.iconActivitys.size() > 0) {
            addActivityIconButtons(BarrageApplication.iconActivitys, context);
            if (BarrageApplication.iconActivitys.size() > ACTIVITY_COUNT) {
                addOriginalButtons(false, context);
            } else {
                addOriginalButtons(true, context);
            }
        } else {
            addOriginalButtons(true, context);
        }
    }

    /**
     * 添加活动按钮
     */
    private void addActivityIconButtons(ArrayList<ActivityItemResponse> response, Context context) {
        i_activitys = new HashMap<String, FloatIconView>(5);
        // Bitmaps come back tagged with their icon URL. A null bitmap, or a URL not in the map,
        // leaves the waiting image in place.
        ImageLoader loader = new ImageLoader(new ImageLoader.ImageLoadListener() {
            @Override
            public void load(String tag, Bitmap result) {
                if (result != null && i_activitys.get(tag) != null) {
                    i_activitys.get(tag).setImage(result);
                }
            }
        });
        for (ActivityItemResponse a_response : response) {
            FloatIconView view = new FloatIconView(context);
            view.setText(a_response.getTitle());
            view.setImage(R.drawable.waitting);
            view.setOnClickListener(this);
            view.setTag(a_response);
            // If two items share an icon URL, the later view replaces the earlier one in the map,
            // so only the later view receives the loaded bitmap.
            i_activitys.put(a_response.getIconUrl(), view);
            loader.load(a_response.getIconUrl());
            // Activity buttons are added before the original buttons, so they come first in the
            // strip.
            addView(view, lp);
        }
    }

    /**
     * 添加原始按钮
     */
    private void addOriginalButtons(boolean haveSetting, Context context) {
        // The send, talk and settings views are built once and reused, so a rebuild from
        // checkActivityButton adds the same instances again.
        if (i_send == null) {
            i_send = new FloatIconView(context);
            i_send.setOnClickListener(this);
            i_send.setText(R.string.btn_send);
            i_send.setImage(R.drawable.icon_send);
        }
        if (i_talk == null) {
            i_talk = new FloatIconView(context);
            i_talk.setOnClickListener(this);
            i_talk.setText(R.string.btn_talk);
            i_talk.setImage(R.drawable.icon_chat);
        }

        // With haveSetting false the settings view is not created here, so i_set can stay null.
        if (haveSetting) {
            if (i_set == null) {
                i_set = new FloatIconView(context);
                i_set.setOnClickListener(this);
                i_set.setText(R.string.btn_set);
                i_set.setImage(R.drawable.icon_setting);
            }
            addView(i_set, lp);
        }
        addView(i_talk, lp);
        addView(i_send, lp);

    }

    /**
     * Adds activity buttons later if none existed at construction and
     * BarrageApplication.iconActivitys has since been filled. It acts only while i_activitys is
     * null, so once activity buttons exist, further calls do nothing.
     */
    public void checkActivityButton() {
        if (i_activitys == null) {
            if (BarrageApplication.iconActivitys != null && BarrageApplication.iconActivitys.size() > 0) {
                // Detaches the reused original buttons first, because adding a view that still has
                // a parent throws IllegalStateException.
                removeAllViews();
                addActivityIconButtons(BarrageApplication.iconActivitys, context);
                if (BarrageApplication.iconActivitys.size() > ACTIVITY_COUNT) {
                    addOriginalButtons(false, context);
                } else {
                    addOriginalButtons(true, context);
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the up event of a back press calls the listener, so it runs once per press. It
        // receives this strip as the view, and the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (btnOnclickListener != null)
                btnOnclickListener.onClick(this);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * True when the input, settings, chat room or color guide helper reports it is showing. A
     * helper that was never created counts as hidden.
     */
    public boolean isAnySonViewShowing() {
        if ((danmuInputOpenHelper != null && danmuInputOpenHelper.getIsShowing())
                || (settingWindowOpenHelper != null && settingWindowOpenHelper.getIsShowing())
                || (chatRoomOpenHelper != null && chatRoomOpenHelper.getIsShowing())
                || (selectColorOpenHelper != null && selectColorOpenHelper.getIsShowing())) {
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        // Takes down the same helper windows as removeAllSonViews each time the strip is attached
        // to a window.
        if (danmuInputOpenHelper != null)
            danmuInputOpenHelper.removeView();
        if (settingWindowOpenHelper != null)
            settingWindowOpenHelper.removeView();
        if (chatRoomOpenHelper != null)
            chatRoomOpenHelper.removeView();
        if (selectColorOpenHelper != null)
            selectColorOpenHelper.removeView();
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        // The outside listener runs first for every click, even when the checks below stop the
        // action.
        if (null != btnOnclickListener)
            btnOnclickListener.onClick(view);

        if (view.getTag() != null && view.getTag() instanceof ActivityItemResponse) {
            {// 活动
                Intent intent = new Intent(view.getContext(), WebActivity.class);
                ActivityItemResponse item = (ActivityItemResponse) view.getTag();
                // The URL gets the owner's account in lower case as a query. With activity URL U
                // and account "Ab", the extra is U + "?username=ab".
                intent.putExtra("_url", item.getActivityUrl() + "?username=" + AppConfig.chatClient.getOwner().getAccount().toLowerCase());
                intent.putExtra("_detail", item.getInformation());
                // This flag lets the activity start from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
            return;
        }
        // Settings opens with no checks. Talk and send need a network, a connect state other than
        // connecting, logging in or failed, and a last room ID.
        if (view != i_set) {
            int connectState = ConnectManager.getInstance().getConnectState();
            // 网络没有打开
            if (NetworkMonitor.getInstance().getNetworkType() == -1) {
                DialogUtils.showTwoButtonDialog(
                        R.string.state_no_network,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.openWirelessSettings(AppConfig.appContext);
                            }
                        }, R.string.btn_open_network, null,
                        R.string.btn_cancel);
                return;
            } else if (connectState == ConnectManager.STATE_CONNECTING) {
                DialogUtils.showToast(R.string.state_connecting);
                return;
            } else if (connectState == ConnectManager.STATE_LOGINING) {
                // While logging in, and below after a failed connect, the account check runs again
                // before the toast. The click itself does nothing more.
                AccountBusiness business = new AccountBusiness();
                business.checkInitAccount("浮窗");
                DialogUtils.showToast(R.string.state_logining);
                return;
            } else if (connectState == ConnectManager.STATE_CONNECT_FAILED) {
                AccountBusiness business = new AccountBusiness();
                business.checkInitAccount("浮窗");
                DialogUtils.showToast(R.string.no_server_connect);
                return;
            }
            // With no last room ID, a room join starts and the click ends. The user must tap again
            // once a room is known.
            if (TextUtils.isEmpty(ChatManager.lastRoomID)) {
                ChatManager chatBiz = new ChatManager();
                chatBiz.joinARightRoom();
                DialogUtils.showToast(R.string.state_join_room);
                return;
            }
        }
        // Read for every button. An empty owner name sends talk and send to the nickname view,
        // while settings opens regardless.
        boolean isNoNick = TextUtils.isEmpty(AppConfig.chatClient.getOwner().name);
        if (view == i_set) {
            // Each helper is created on first use and kept, so later clicks reuse the same object.
            if (settingWindowOpenHelper == null)
                settingWindowOpenHelper = new SettingWindowOpenHelper();
            settingWindowOpenHelper.showView();
            if (AppConfig.isSelfPackage()) {
                LogReporter.logFloatWindowAction("弹幕:浮窗", 2);
            } else {
                LogReporter.logFloatWindowAction("游戏:浮窗", 2);
            }

        } else if (isNoNick) {
            if (nickViewOpenHelper == null)
                nickViewOpenHelper = new NickViewOpenHelper();
            nickViewOpenHelper.showView();
        } else {
            if (view == i_send) {
                if (danmuInputOpenHelper == null)
                    danmuInputOpenHelper = new DanmuInputOpenHelper();
                danmuInputOpenHelper.showView();
                // The color guide is shown after the input window, and only while AppConfig
                // reports that the chat guide is needed.
                if (AppConfig.isNeedGuideChat()) {
                    if (selectColorOpenHelper == null)
                        selectColorOpenHelper = new SelectColorGuideOpenHelper();
                    selectColorOpenHelper.showView();
                }

                if (AppConfig.isSelfPackage()) {
                    LogReporter.logFloatWindowAction("弹幕:浮窗", 4);
                } else {
                    LogReporter.logFloatWindowAction("游戏:浮窗", 4);
                }


            }
            // Tested separately from i_send, but a single view can match only one of the two.
            if (view == i_talk) {
                if (chatRoomOpenHelper == null)
                    chatRoomOpenHelper = new ChatRoomOpenHelper();
                chatRoomOpenHelper.showView();
                if (AppConfig.isSelfPackage()) {
                    LogReporter.logFloatWindowAction("弹幕:浮窗", 3);
                } else {
                    LogReporter.logFloatWindowAction("游戏:浮窗", 3);
                }
            }
        }
    }

    /**
     * Removes whichever of the four helper windows have been created. Helpers that were never
     * created are skipped.
     */
    public void removeAllSonViews() {
        if (danmuInputOpenHelper != null)
            danmuInputOpenHelper.removeView();
        if (settingWindowOpenHelper != null)
            settingWindowOpenHelper.removeView();
        if (chatRoomOpenHelper != null)
            chatRoomOpenHelper.removeView();
        if (selectColorOpenHelper != null)
            selectColorOpenHelper.removeView();
    }

    /**
     * The listener receives every button click and the back key's up event. Passing null turns
     * both off.
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        btnOnclickListener = listener;
    }
}
