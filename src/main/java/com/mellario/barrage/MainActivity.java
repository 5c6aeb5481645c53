/*
 * Main screen: a draggable grid of games inside a sliding menu, a danmaku demo view, and panels
 * for loading, failure, no games and no network. On creation it either hands off to the start page
 * and finishes, or starts MopoService and GuardService, registers for four event types and
 * triggers a game check or load, whose LoadGameEvent decides which panel is shown. Pause and
 * resume toggle the floating danmaku window through MopoService and pause or restart the demo
 * view. Menu, share and click handling live in small listener classes of the same package that
 * call back into its package-private fields and methods.
 */
package com.mellario.barrage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.DanmuFloatViewShowEvent;
import com.mellario.barrage.event.LoadGameEvent;
import com.mellario.barrage.event.SettingViewShowEvent;
import com.mellario.barrage.event.UpdateEvent;
import com.mellario.barrage.load.biz.CheckGameBusiness;
import com.mellario.barrage.load.biz.LoadGameBusiness;
import com.mellario.barrage.load.obj.UpdateResponse;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.service.GuardService;
import com.mellario.barrage.service.MopoService;
import com.mellario.barrage.ui.LogoActivity;
import com.mellario.barrage.ui.SettingActivity;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.barrage.util.DialogUtils;
import com.mellario.barrage.util.ProgressDialogFactory;
import com.mellario.barrage.widget.DragGridView;
import com.mellario.barrage.widget.MyDanmuView;
import com.mellario.barrage.widget.OnItemDragListener;
import com.mellario.barrage.widget.adapter.DragGridViewAdapter;
import com.mellario.barrage.widget.adapter.MySlidingAdapter;
import com.mellario.barrage.widget.slidingmenu.SlidingMenu;
import com.mellario.barrage.xmpp.ConnectManager;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

public class MainActivity extends Activity implements View.OnClickListener,
		OnItemDragListener {

	/**
	 * Only one dialog is kept at a time; a non-null value also tells the UpdateEvent handler that
	 * the user started the check from the menu.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Menu item view that is disabled while the share panel is open; onResume enables it again.
	 */
	View shareView;

	private SlidingMenu menu;
	private RelativeLayout mLoadingView;
	private RelativeLayout mLoadFailedView;
	private RelativeLayout mLoadNoGameView;
	private RelativeLayout mNoNetworkView;
	MyDanmuView myDanmuView;
	private DragGridView mGridView;
	/**
	 * Replaced by the list from each LoadGameEvent; the grid adapter is built on this same list,
	 * so the drag handlers read the current order from it.
	 */
	ArrayList<GameInfo> mGameList = new ArrayList<GameInfo>();
	/**
	 * Position-to-package snapshot taken when a drag starts and compared when it ends.
	 */
	private HashMap<Integer, String> mOrigOrderList = new HashMap<Integer, String>();

	private ImageView mNotifyView;
	private TranslateAnimation mNotifyAni;
	private MySlidingAdapter mySlidingAdapter;
	DragGridViewAdapter mGridviewAdapter;
	/**
	 * Set only on the full onCreate path, so onResume skips views that were never built when the
	 * start page was shown instead.
	 */
	private boolean mIsInited;
	private LinearLayout mGuideView;

	private OnekeyShare oks;
	
	/**
	 * When true, onPause removes the floating danmaku window; onResume sets it back to true each
	 * time.
	 */
	boolean isNeedHideFloat = true;

	/**
	 * Inflates the body view and caches each state panel and the grid in fields; onCreate must
	 * call it before any event handler touches those fields.
	 */
	private View getContentView() {
		LinearLayout v = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_main, null);

		mLoadingView = (RelativeLayout) v.findViewById(R.id.loading_view);
		mLoadFailedView = (RelativeLayout) v
				.findViewById(R.id.load_failed_view);
		mLoadNoGameView = (RelativeLayout) v
				.findViewById(R.id.load_nogame_view);
		mNoNetworkView = (RelativeLayout) v.findViewById(R.id.no_network_view);
		myDanmuView = (MyDanmuView) v.findViewById(R.id.sv_demo);
		initDanmuView(myDanmuView);
		v.findViewById(R.id.btn_account).setOnClickListener(this);
		v.findViewById(R.id.btn_refresh).setOnClickListener(this);
		v.findViewById(R.id.btn_open_network).setOnClickListener(this);
		v.findViewById(R.id.txt_setting).setOnClickListener(this);

		mNotifyView = (ImageView) v.findViewById(R.id.notify);
		// Moves the notify icon 1 dip down and back without end, 300 ms each way.
		mNotifyAni = new TranslateAnimation(0, 0, 0, DensityUnits.dip.toPx(1));
		mNotifyAni.setRepeatCount(Animation.INFINITE);
		mNotifyAni.setRepeatMode(Animation.REVERSE);
		mNotifyAni.setDuration(300);

		mGuideView = (LinearLayout) v.findViewById(R.id.guide);
		mGuideView.setOnClickListener(this);

		mGridView = (DragGridView) v.findViewById(R.id.gridview);
		mGridView.setOnItemDragListener(this);
		mGridView.setOnItemClickListener(new GridItemClickListener(this));

		return v;
	}

	private void initDanmuView(DanmakuSurfaceView mDanmakuView) {
		// The parser comes from DanmuParserFactory; DanmakuStartListener receives the view's
		// callbacks once prepare has run.
		BaseDanmakuParser parser = new DanmuParserFactory(this);
		parser.setDisplayer(new AndroidDisplayer());
		mDanmakuView.setCallback(new DanmakuStartListener(this, mDanmakuView));
		mDanmakuView.prepare(parser);
		mDanmakuView.showFPS(false);
		mDanmakuView.enableDanmakuDrawingCache(false);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the start page pending, the activity finishes at once and none of the fields below
		// are set.
		if (AppConfig.isNeedShowStartPage()) {
			Intent intent = new Intent(this, LogoActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MopoService.class);
			startService(intent);

			intent = new Intent(this, GuardService.class);
			startService(intent);
			// Registers each event type on its own so onDestroy can unregister the same four
			// types.
			EventBus.getDefault().register(this, UpdateEvent.class, new Class[0]);
			EventBus.getDefault().register(this, LoadGameEvent.class, new Class[0]);
			EventBus.getDefault().register(this, SettingViewShowEvent.class, new Class[0]);
			EventBus.getDefault().register(this, DanmuFloatViewShowEvent.class, new Class[0]);

			menu = new SlidingMenu(this);
			menu.setMenuItemBackground(R.color.menu_click_bg, R.color.menu_bg);
			menu.setMenuBackground(R.color.menu_bg);
			menu.setTitleHeight(100);
			menu.setBodyBackground(R.color.menu_bg);
			menu.setShadowRes(R.color.gray);
			menu.setMenuDivider(R.color.menu_divider_bg);
			mySlidingAdapter = new MySlidingAdapter(menu);
			mySlidingAdapter.setOnSlidingAdapterListener(adapterListener);
			menu.setAdapter(mySlidingAdapter);
			menu.setBodyView(getContentView());
			menu.hideMenuNoAnimation();

			setContentView(menu);

			//判断是否拥有显示弹幕浮动窗的权限
			if(AppConfig.isXiaomiNeedSet()){
				DialogUtils.showInfoDialog(R.string.danmu_no_permission_warning, new HelpClickListener(this), R.string.how_to_set);
			}
			// Flag clear loads the stored list; flag set checks online when a network is present
			// (type not -1) and otherwise falls back to the stored list.
			if (!AppConfig.isNeedCheckGamelist()) {
				new LoadGameBusiness().loadGameList();
			} else {
				int type = NetworkMonitor.getInstance().getNetworkType();
				if (type != -1) {
					new CheckGameBusiness().checkGameList();
				} else {
					new LoadGameBusiness().loadGameList();
				}
			}
			mIsInited = true;
			Intent broadcastIntent = new Intent(
					"com.android.dolls.THIRD_SIGNAL");
			// The broadcast also reaches packages that are in the stopped state.
			broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			getApplication().sendBroadcast(broadcastIntent);
			LogReporter.logPlayedGame("手机桌面", getPackageName());
			AppConfig.selfPackage = getPackageName();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this, UpdateEvent.class);
		EventBus.getDefault().unregister(this, LoadGameEvent.class);
		EventBus.getDefault().unregister(this, SettingViewShowEvent.class);
		EventBus.getDefault().unregister(this, DanmuFloatViewShowEvent.class);
		// mySlidingAdapter is set only on the full onCreate path, so this guards teardown of the
		// menu and the connection.
		if (mySlidingAdapter != null) {
			mySlidingAdapter.destroy();
			ConnectManager.getInstance().weakDestory();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isNeedHideFloat){
			reMoveDanmuFloat();
		}
		if (myDanmuView != null) {
			myDanmuView.hideAndPauseDrawTask();
			myDanmuView.dismissEvent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsInited) {
			// The update marker shows when the flag is set or a task is already pending in this
			// process.
			if (AppConfig.isNeedUpdateVersion() || BarrageApplication.nodeUpDate != null) {
				mNotifyView.setVisibility(View.VISIBLE);
				mNotifyView.startAnimation(mNotifyAni);
				mySlidingAdapter.setUpdateItemSignVISIBLE();
			}
			
			if(!(shareView == null)){
				shareView.setEnabled(true);
			}
			isNeedHideFloat = true;
			showDanmuFloat();
			if (myDanmuView != null) {
				// The demo view restarts one second after resuming.
				myDanmuView.postDelayed(new DelayedDanmuStartTask(this), 1000);
			}
		}
	}

	MySlidingAdapter.SlidingAdapterListener adapterListener = new MenuItemClickListener(this);

	public void showUpdateProgressDialog() {
		progressDialog = ProgressDialogFactory.createProgressDialog(
				getString(R.string.check_updating), this, true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void showNickProgressDialog() {
		progressDialog = ProgressDialogFactory.createProgressDialog(
				getString(R.string.pls_waiting), this, false);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void disMissProgressDialog() {
		// Only a dialog that is still showing is dismissed and released.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the open menu before leaving the screen.
		if (menu.isMenuShown()) {
			menu.hideMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_account:
			if (menu.isMenuShown()) {
				menu.hideMenu();
			} else {
				menu.showMenu();
			}
			break;
		case R.id.txt_setting:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.guide:
			mGuideView.setVisibility(View.GONE);
			AppConfig.setNeedGuideReorder(false);
			break;
		// Refresh repeats the check-or-load choice of onCreate without the network test and shows
		// the loading panel until a LoadGameEvent arrives.
		case R.id.btn_refresh:
			if (AppConfig.isNeedCheckGamelist()) {
				new CheckGameBusiness().checkGameList();
			}else {
				new LoadGameBusiness().loadGameList();
			}
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadFailedView.setVisibility(View.GONE);
			break;
		case R.id.btn_open_network:
			AppUtils.openWirelessSettings(this);
			break;
		}

	}

	@Override
	public void onDragStart() {
		if (menu != null) {
			// Blocks the menu from opening by swipe while an item is being dragged.
			menu.setActionMoveMenuOpen(false);
		}
		mOrigOrderList.clear();
		int size = mGridviewAdapter.getRealCount();
		for (int i = 0; i < size; i++) {
			mOrigOrderList.put(i, mGameList.get(i).pkgName);
		}
	}

	@Override
	public void onDragEnd() {
		ArrayList<String> orderList = new ArrayList<String>();
		if (menu != null) {
			menu.setActionMoveMenuOpen(true);
		}
		boolean changed = false;
		int size = mGridviewAdapter.getRealCount();
		for (int i = 0; i < size; i++) {
			orderList.add(mGameList.get(i).pkgName);
			// One moved item is enough; e.g. swapping the first two games makes positions 0 and 1
			// differ, and the full new order is logged.
			if (!mOrigOrderList.get(i).equals(mGameList.get(i).pkgName)) {
				changed = true;
			}
		}
		if (changed) {
			LogReporter.logHomepageAction(0,
					orderList);
		}
	}

	OnekeyShare.ShareResultListener listenerShared = new ShareResultCallback(this);

	public void showShare() {
		// The share panel is built once and reused on later calls.
		if(oks == null){
			oks = new OnekeyShare();
			Bitmap logo = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_sdk_more);
			String label = getResources().getString(R.string.others);
			View.OnClickListener listener = new ShareClickListener(this);
			// 设置 Notification 的图标并显示 Notification
			oks.setNotification(R.drawable.icon_mini,
					getString(R.string.share));
			// 设置分享标题
			oks.setTitle("星光弹幕");
			// 设置要分享文本
			oks.setText("最好玩的星光弹幕来了，边玩游戏边吐槽吧！ http://www.app.example/gamecenter/erweima.html");
			oks.setTitleUrl("http://www.app.example/gamecenter/erweima.html");
			oks.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_11704922_20317503_1422004571/96");
			oks.setUrl("http://www.app.example/gamecenter/erweima.html");
			oks.setCustomerLogo(logo, logo, label, listener);
			oks.setOnShareResultListener(listenerShared);
		}
		oks.show(MainActivity.this);
	}

	public void onEventMainThread(LoadGameEvent event) {
		// Any load result hides the no-network panel first.
		if (mNoNetworkView.getVisibility() == View.VISIBLE) {
			mNoNetworkView.setVisibility(View.GONE);
		}
		if ((event != null) && (event.getGames() != null)) {
			if (event.getGames().size() > 0) {
				mLoadingView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mGameList = event.getGames();
				mGridviewAdapter = new DragGridViewAdapter(this, mGameList);
				mGridView.setAdapter(mGridviewAdapter);
				mGridviewAdapter.notifyDataSetChanged();
				if (AppConfig.isNeedGuideReorder()) {
					mGuideView.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty list while a check is still pending means the check failed, so the
				// no-network panel shows; otherwise there are truly no games.
				if(AppConfig.isNeedCheckGamelist()){
					mLoadingView.setVisibility(View.GONE);
					mNoNetworkView.setVisibility(View.VISIBLE);
				}else{
					mLoadingView.setVisibility(View.GONE);
					mLoadNoGameView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A missing list shows the failure panel only while loading is still visible, so a
			// grid already on screen stays.
			if (mLoadingView.getVisibility() == View.VISIBLE) {	
				mLoadingView.setVisibility(View.GONE);
				mLoadFailedView.setVisibility(View.VISIBLE);
			}
		}	
	}

	public void onEventMainThread(SettingViewShowEvent event) {
		// Pauses the demo view while settings are shown and resumes it from its current time once
		// they are hidden.
		if (event.visible) {
			if (myDanmuView != null) {
				myDanmuView.hideAndPauseDrawTask();
			}
		} else {
			if (myDanmuView != null) {
				myDanmuView.showAndResumeDrawTask(myDanmuView.getCurrentTime());
			}	
		}
	}

	/**
	 * Both float methods send the same service intent; only the service_id extra tells them apart.
	 */
	public void reMoveDanmuFloat(){
		Intent intent = new Intent(this, MopoService.class);
		intent.putExtra("service_id", 5003);
		startService(intent);
	}
	
	public void showDanmuFloat(){
		Intent intent = new Intent(this, MopoService.class);
		intent.putExtra("service_id", 5002);
		startService(intent);
	}

	public void onEventMainThread(DanmuFloatViewShowEvent event) {
		// Once the floating window is hidden, the demo view restarts after one second.
		if (!event.visible) {
			if (myDanmuView != null) {
				myDanmuView.postDelayed(new DanmuStartTask(this), 1000);
			}
		}
	}

	public void onEventMainThread(UpdateEvent event) {
		// Toasts appear only when the check was started from the menu, as a non-null dialog shows;
		// a server error returns early and leaves the marker untouched.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			UpdateResponse response = event.response;
			if ((!event.success) || (response == null)) {
				Toast.makeText(this, R.string.check_error_warming,
						Toast.LENGTH_SHORT).show();
			} else if (response.getResult().errorCode != 200) {
				Toast.makeText(this, response.getResult().errorMessage,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (AppConfig.isNeedUpdateVersion()) {
			mNotifyView.setVisibility(View.VISIBLE);
			mNotifyView.startAnimation(mNotifyAni);
			mySlidingAdapter.setUpdateItemSignVISIBLE();
		}
	}
}
