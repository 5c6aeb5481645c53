/*
 * Builds a sliding side menu with one group of six entries (nickname editor, update check,
 * feedback, help, share, about), creates a view for each entry and handles taps on them. The
 * constructor fills the group and registers the adapter with the default EventBus for
 * NickNameEvent, and destroy removes that registration. getItemView builds a MenuNickEditLayout
 * for the nickname entry and a styled TextView for the others, and keeps references to the
 * nickname layout and the update entry for later use by nickname events, taps and
 * setUpdateItemSignVISIBLE. onItemTrigger first notifies the optional listener, then starts an
 * activity or an update check based on the item id.
 */
package com.mellario.barrage.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.barrage.MainActivity;
import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.load.biz.CheckUpdateBusiness;
import com.mellario.barrage.ui.AboutActivity;
import com.mellario.barrage.ui.FeedbackActivity;
import com.mellario.barrage.ui.HelpActivity;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.widget.MenuNickEditLayout;
import com.mellario.barrage.widget.slidingmenu.MenuAdapter;
import com.mellario.barrage.widget.slidingmenu.SlidingMenu;
import com.mellario.barrage.widget.slidingmenu.SlidingMenuItem;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

public class MySlidingAdapter extends MenuAdapter {

    /**
     * Item ids; getItemView and onItemTrigger branch on these values, so each must stay distinct.
     */
    public static final int ITEM_NICK_EDT = 0;
    public static final int ITEM_UPDATE = 1;
    public static final int ITEM_FEEDBACK = 2;
    public static final int ITEM_HELP = 3;
    public static final int ITEM_SHARE = 4;
    public static final int ITEM_ABOUT = 5;
    /**
     * The only group id; initData gives it an empty title, and getGroupView returns a bare
     * LinearLayout instead of a header when the title is null or empty.
     */
    public static final int GROUP_DEFUALT = 0;

    public interface SlidingAdapterListener {

        void onClick(SlidingMenuItem item);
    }
    
    /**
     * Optional; when set, onItemTrigger calls it before its own handling for every tapped item.
     */
    private SlidingAdapterListener adapterListener;
    
    /**
     * Created on the first update tap and reused for later taps.
     */
    private CheckUpdateBusiness cu;
    /**
     * Set when getItemView builds the update entry; setUpdateItemSignVISIBLE redraws its icons.
     */
    private TextView updateTextItem;
    /**
     * Set each time getItemView builds the nickname entry; nickname events, nickname taps and menu
     * closing all act on it.
     */
    MenuNickEditLayout menuNickEditLayout;
    private SlidingMenu menu;

    public MySlidingAdapter(SlidingMenu menu) {
        super(menu);
        this.menu = menu;
        initData();
    }

    /**
     * Rounds to the nearest pixel, e.g. density 1.5 and 13 dip gives 13*1.5+0.5 = 20.0, so 20 px;
     * density 2.75 gives 36.25, so 36 px.
     */
    private int dipToPx(Context context, final int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Runs from the constructor after the menu field is set, because the labels are read from
     * menu.getContext() resources.
     */
    private void initData() {
        setGroup(GROUP_DEFUALT, "");
        SlidingMenuItem item;
        
        item = new SlidingMenuItem();
        item.id = ITEM_NICK_EDT;
        item.body = "修改昵称";
        // The nickname entry sets no icon and uses a zero-margin, 4-high divider; the other
        // entries keep the default divider values.
        item.menuDividerMargin = 0;
        item.menuDividerHeight = 4;
        setItem(GROUP_DEFUALT, item);
        
        item = new SlidingMenuItem();
        item.id = ITEM_UPDATE;
        item.body = menu.getContext().getResources().getString(R.string.check_update);
        item.menuResID = R.drawable.menu_update;
        setItem(GROUP_DEFUALT, item);
        
        item = new SlidingMenuItem();
        item.id = ITEM_FEEDBACK;
        item.body = menu.getContext().getResources().getString(R.string.feed_back);
        item.menuResID = R.drawable.menu_feedback;
        setItem(GROUP_DEFUALT, item);
        
        item = new SlidingMenuItem();
        item.id = ITEM_HELP;
        item.body = menu.getContext().getResources().getString(R.string.help);
        item.menuResID = R.drawable.menu_suggestion;
        setItem(GROUP_DEFUALT, item);
        
        item = new SlidingMenuItem();
        item.id = ITEM_SHARE;
        item.body = menu.getContext().getResources().getString(R.string.share_to_friends);
        item.menuResID = R.drawable.menu_share;
        setItem(GROUP_DEFUALT, item);

        
        item = new SlidingMenuItem();
        item.id = ITEM_ABOUT;
        item.body = menu.getContext().getResources().getString(R.string.about);
        item.menuResID = R.drawable.menu_about;
        setItem(GROUP_DEFUALT, item);
        
        // The subscription routes NickNameEvent to onEventMainThread; without a matching destroy
        // call, the default bus keeps a reference to this adapter.
        EventBus.getDefault().register(this,NickNameEvent.class);
    }
    
    /**
     * Pairs with the subscription made in initData; call it when the menu is discarded.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this,NickNameEvent.class);
    }

    @Override
    public View getGroupView(int group, ViewGroup container) {
        View view;
        String groupText = getTitle(group);
        if (groupText != null && groupText.length() > 0) {
        	TextView textView = new TextView(menu.getContext());
            view = textView;
            // 13 dip of horizontal padding and 3 dip of vertical padding around the header text.
            final int pLeft = dipToPx(menu.getContext(), 13);
            final int pTop = dipToPx(menu.getContext(), 3);
            textView.setPadding(pLeft, pTop, pLeft, pTop);
            textView.setText(groupText);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            view = new LinearLayout(menu.getContext());
        }
    
        return view;
    }

    @Override
    public View getItemView(SlidingMenuItem item, ViewGroup container) {
        View view;
        // A new nickname layout is built on each call and replaces the field, so events and taps
        // reach the most recently built one.
        if (item.id == ITEM_NICK_EDT) {
            menuNickEditLayout = new MenuNickEditLayout(menu.getContext());
            view = menuNickEditLayout;
        } else {
        	TextView textView = new TextView(menu.getContext());
            view = textView;
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTextColor(textView.getResources().getColorStateList(R.color.dark_333333));
            textView.setText(String.valueOf(item.body));
            
            // The right-hand drawable is a new-version badge, shown only while AppConfig reports
            // an update; drawable arguments run left, top, right, bottom.
            if (item.id == ITEM_UPDATE) {
                if (AppConfig.isNeedUpdateVersion()) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(item.menuResID, 0, R.drawable.new_version, 0);
                }else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(item.menuResID, 0, 0, 0);
                }
                updateTextItem = textView;
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(item.menuResID, 0, 0, 0);
            }
            
            // The same 13 dip is used for the icon gap and the side padding, and each row is fixed
            // at 52 dip high.
            int padding = dipToPx(menu.getContext(), 13);
            textView.setCompoundDrawablePadding(padding);
            textView.setPadding(padding, 0, padding, 0);
            final int pHight = dipToPx(menu.getContext(), 52);

            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pHight));
            // Only the share entry keeps its built view on the item itself.
            if (item.id == ITEM_SHARE) {
                item.itemView = view;
            }
        }
        
        return view;
    }
    
    /**
     * Code 1 is answered by dismissing the MainActivity progress dialog and then either showing
     * the new nick or a failure toast; code 2 only updates the nick, and only when it succeeded
     * and the layout exists.
     */
    public void onEventMainThread(NickNameEvent event) {
        if (event.code == 1) {
            if (menu.getContext() instanceof MainActivity) {
                ((MainActivity) menu.getContext()).disMissProgressDialog();
            }
            if (event.success) {
                menuNickEditLayout.setNick(event.nickName);
            }else {
                Toast.makeText(menu.getContext(), R.string.save_nick_failed, Toast.LENGTH_SHORT).show();
            }
        }else if (event.code == 2) {
            if (event.success && menuNickEditLayout != null) {
                menuNickEditLayout.setNick(event.nickName);
            }
        }
    }

    @Override
    public boolean onItemTrigger(SlidingMenuItem item) {
        if (adapterListener != null) {
            adapterListener.onClick(item);
        }
        switch (item.id) {
            case ITEM_UPDATE:
                // A version code of 0 skips the network check entirely.
                int version = AppUtils.getVersionCode(menu.getContext());
                if (version != 0) {
                    if (cu == null) {
                        cu = new CheckUpdateBusiness();
                    }
                    // The notify flag is set again before every check because the instance is
                    // reused across taps.
                    cu.setIsNeedNotify(true);
                    cu.checkUpdateOnNet(menu.getContext().getPackageName(), version);
                }
               break;
            
            case ITEM_HELP:
                menu.getContext().startActivity(new Intent(menu.getContext(), HelpActivity.class));
                break;
                
            case ITEM_FEEDBACK:
                menu.getContext().startActivity(new Intent(menu.getContext(), FeedbackActivity.class));
                break;
                
            case ITEM_SHARE:
                break;
                
            case ITEM_ABOUT:
                menu.getContext().startActivity(new Intent(menu.getContext(), AboutActivity.class));
                break;
                
            // Tapping the nickname entry toggles its edit area between shown and hidden.
            case ITEM_NICK_EDT:
                if (menuNickEditLayout.getNickEditShown()) {
                    menuNickEditLayout.hideNickEditLayout();
                }else {
                    menuNickEditLayout.showNickEditLayout();
                }
                break;
        }

        // Returns true for every item, including ids with no case here.
        return true;
    }
    
    @Override
    public void onMenuSwitch(boolean open) {
        super.onMenuSwitch(open);
        // When the menu closes, the nickname input keyboard is hidden after the superclass has
        // handled the switch.
        if (!open) {
            menuNickEditLayout.hideEditInputKeyboard();
        }
    }

    public void setOnSlidingAdapterListener(SlidingAdapterListener listener) {
        adapterListener = listener;
    }
    
    /**
     * Forces the update icon and badge without consulting AppConfig; getItemView must already have
     * built the update entry.
     */
    public void setUpdateItemSignVISIBLE() {
        updateTextItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_update, 0, R.drawable.new_version, 0);
    }
}
