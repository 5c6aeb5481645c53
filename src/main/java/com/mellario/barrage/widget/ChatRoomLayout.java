/*
 * Builds a vertical chat panel from a title bar, a pull-to-refresh message list and an edit bar,
 * and keeps it in step with one chat room at a time. showEvent registers with EventBus and shows
 * the newest page of stored messages for the last joined room. Pulls load further pages on a
 * worker thread and hand them to a main-thread handler. Incoming MessageEvents for the current
 * room are appended to the list. The switch button asks ChatManager to enter the game or hall
 * room, and the answering RoomJoinEvent reloads the list, quits the other room and re-enables the
 * button.
 */
package com.mellario.barrage.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.db.ChatStore;
import com.mellario.barrage.event.MessageEvent;
import com.mellario.barrage.event.RoomJoinEvent;
import com.mellario.barrage.entity.ChatMessage;
import com.mellario.barrage.util.DensityUnits;
import com.mellario.barrage.widget.adapter.ChatAdapter;
import com.mellario.barrage.xmpp.ChatManager;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChatRoomLayout extends LinearLayout implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		ChatEditLayout.SendButtonClickListener {
	Context context = null;
	ListView chatListView = null;
	SwipeRefreshLayout swipeRefreshLayout = null;
	ChatAdapter adapter = null;
	/**
	 * Set while a history page is loading, so repeated pulls start only one worker thread;
	 * historyChatHandle clears it.
	 */
	boolean isSwipeRefreshing = false;
	/**
	 * Room that sends go to and that incoming messages are filtered against; replaced on each
	 * successful RoomJoinEvent.
	 */
	public String roomID = "";
	ChatManager chatManager = null;
	LinearLayout.LayoutParams chatEditLP = null;
	LinearLayout.LayoutParams chatListLP = null;
	LinearLayout.LayoutParams chatTitleLP = null;
	LayoutInflater inflater = null;
	private TextView title = null;
	private OnClickListener closeBtnClick = null;
	/**
	 * Rows per page, used both for the first load and for each pull of history.
	 */
	private static final int HISTORY_SIZE = 20;
	ChatEditLayout chatEditLayout;
	Button btnSwitch;

	public ChatRoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatRoomLayout(Context context) {
		super(context, null);
		init(context);
	}

	/**
	 * Counterpart of showEvent: it stops event delivery to this view and passes the hide on to the
	 * edit bar.
	 */
	public void dismissEvent() {
		EventBus.getDefault().unregister(this);
		chatEditLayout.hideEvent();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the up event of a back press runs the close listener, so one press closes once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (closeBtnClick != null) {
				closeBtnClick.onClick(this);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		chatEditLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		chatListLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		chatTitleLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUnits.dip.toPx(46));
		chatEditLayout = new ChatEditLayout(context);
		chatEditLayout.setEditLayoutBackgroundResource(R.drawable.chatroom_bottom_bg);
		RelativeLayout chatTitleLayout = (RelativeLayout) inflater.inflate(R.layout.chat_room_title_layout, null);

		swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(
				R.layout.chat_room_listview_layout, null);
		// Alpha 120 out of 255 leaves the list background partly see-through.
		swipeRefreshLayout.getBackground().setAlpha(120);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		addView(chatTitleLayout, chatTitleLP);
		// This negative top margin is in raw pixels, unlike the dip-converted title height, and
		// pulls the list 11 px up under the title bar.
		chatListLP.setMargins(0, -11, 0, 0);
		addView(swipeRefreshLayout, chatListLP);
		addView(chatEditLayout, chatEditLP);
		
		chatManager = new ChatManager();
		// Starts on the static last joined room, so a new panel keeps talking to the room the
		// previous one ended in.
		roomID = ChatManager.lastRoomID;
		
		// The lookup searches this layout's children, so it works only after the inflated views
		// are added above.
		btnSwitch = (Button) findViewById(R.id.btn1);
		btnSwitch.setOnClickListener(this);
		View closeBtn = chatTitleLayout.findViewById(R.id.image_back);
		closeBtn.setOnClickListener(this);
		title = (TextView) chatTitleLayout.findViewById(R.id.txt_title);
		title.setOnClickListener(this);
		
		chatEditLayout.setOnSendButtonClickListener(this);
		chatListView = (ListView) findViewById(R.id.listview);
		adapter = new ChatAdapter(context, null);
		chatListView.setAdapter(adapter);
		// A worker thread deletes expired chats and nothing waits for it, so the first loads may
		// run while it is still going.
		new Thread(){
			public void run() {
			    ChatStore.getInstance().deleteExpiredChats();
			}
		}.start();
		swipeRefreshLayout.setRefreshing(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Runs on the main thread; msg.what holds the row count of the page loaded by onRefresh and
	 * msg.obj holds the rows.
	 */
	Handler historyChatHandle = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				ArrayList<ChatMessage> arr = (ArrayList) msg.obj;
				adapter.addDataOnHead(arr);
				// After n rows go on the head, the old first row sits at n, so selecting n - 1
				// keeps the newest loaded row at the top; 20 rows gives position 19.
				chatListView.setSelection(msg.what - 1);
			} else {
				Toast.makeText(context, R.string.no_more_history, Toast.LENGTH_SHORT)
						.show();
			}
			// Both paths end the pull, so a later swipe can load again.
			swipeRefreshLayout.setRefreshing(false);
			isSwipeRefreshing = false;
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		
		// The button's current label, compared with string resources, decides which room to ask
		// for. The button then shows a waiting label and stays disabled until a RoomJoinEvent
		// answers.
		if(v == btnSwitch){
			if(btnSwitch.getText().toString().equals(getResources().getString(R.string.join_room))){
				//让用户加入房间
				chatManager.enterRoom("浮窗:聊天:进入房间", AppConfig.gameRoomId);
				
			}else if(btnSwitch.getText().toString().equals(getResources().getString(R.string.return_hall))){
				chatManager.enterRoom("浮窗:聊天:进入房间", AppConfig.hallRoomId);
			}
			
			btnSwitch.setText(R.string.waiting);
			btnSwitch.setClickable(false);
			swipeRefreshLayout.setRefreshing(true);
			return;
		}
		
		if(v.getId() == R.id.image_back || v.getId() == R.id.txt_title){
		if (closeBtnClick != null) {
			closeBtnClick.onClick(v);
		}
		}
	}

	@Override
	public void	onClick(String word, int color) {
		// Null, empty and whitespace-only input is dropped; anything else goes to the current
		// roomID with the chosen color.
		if (!TextUtils.isEmpty(word) && word.trim().length() != 0) {
			chatManager.chat2Group(word, color, roomID);
		}
	}

	
	@Override
	protected void onDetachedFromWindow() {
		// Detaching also unregisters, so showEvent must run again when the view comes back.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	public void onEventMainThread(MessageEvent event) {
		
		if (event.message == null) {
			return;
		}
		Log.i("hdt", "界面收到消息" + event.message.roomId);
		// Messages this client sent and messages for other rooms are not shown here.
		if(event.sent) {
			return;
		}else if(!roomID.equals(event.message.roomId)){
			return;
		}
		
		adapter.addDanmuOnEnd(event.message);
		// Auto-scroll happens only when the user is near the end. With 50 rows after the add, the
		// last visible position must be above 42, so reading older rows is not interrupted.
		if(chatListView.getLastVisiblePosition()>adapter.getCount()-8)
			chatListView.smoothScrollToPosition(adapter.getCount() - 1);
		
	}

	public void onEventMainThread(RoomJoinEvent event) {
		if (event.success) {
			Log.i("hdt", "聊天窗口收到事件成功加入房间" + event.roomId);
			roomID = event.roomId;
			// Shows the newest page of the joined room in place of the old room's rows.
			adapter.setData(ChatStore.getInstance().loadMessages(event.roomId, 0, HISTORY_SIZE));
			// Joining the hall leaves the game room and vice versa, and the button then offers the
			// opposite move.
			if(event.roomId.equals(AppConfig.hallRoomId)){
				chatManager.quitRoom(AppConfig.gameRoomId);
				btnSwitch.setText(R.string.join_room);
				title.setText(R.string.hall);
			}else{
				chatManager.quitRoom(AppConfig.hallRoomId);
				btnSwitch.setText(R.string.return_hall);
				// The title shows the part before @, so a room id like lobby@host shows as lobby.
				if(event.roomId.contains("@")){
					title.setText(event.roomId.substring(0,event.roomId.indexOf("@")));
				}else{
					title.setText(event.roomId);
				}
			}
		} else {
			// On failure roomID is unchanged, so the label is put back to match the room still
			// joined.
			Toast.makeText(context, "房间切换失败", Toast.LENGTH_SHORT).show();
			if(!TextUtils.isEmpty(roomID) && roomID.equals(AppConfig.gameRoomId)){
				btnSwitch.setText(R.string.return_hall);
			}else{
				btnSwitch.setText(R.string.join_room);
			}
		}
		
		// Reached on success and on failure, undoing the waiting state set in onClick.
		btnSwitch.setClickable(true);
		swipeRefreshLayout.setRefreshing(false);
		
	}

	@Override
	public void onRefresh() {
		if (!isSwipeRefreshing) {
			isSwipeRefreshing = true;
			new Thread() {
				public void run() {
					// The page is keyed on the SQL id of the adapter's first row, read from this
					// worker thread.
					ArrayList<ChatMessage> arr = ChatStore.getInstance().loadMessages(roomID,
							adapter.getFirstItemSqlID(), HISTORY_SIZE);
					// The row count travels as msg.what, which lets historyChatHandle tell an
					// empty page from a filled one.
					Message msg = historyChatHandle.obtainMessage(arr.size());
					msg.obj = arr;
					historyChatHandle.sendMessage(msg);
				};
			}.start();
		}
	}

	/**
	 * 移除点击关闭的监听器
	 */
	public void removeClosedBtnClickListener() {
		closeBtnClick = null;
	}

	/**
	 * 设置点击关闭的监听器
	 * 
	 * @param onClickListener
	 */
	public void setOnClosedBtnClickListener(OnClickListener onClickListener) {
		closeBtnClick = onClickListener;
	}

	/**
	 * Registers with EventBus. dismissEvent or detaching unregisters, so calls should be paired.
	 */
	public void showEvent() {
		Log.i("hdt", "上一次加入的房间："+ChatManager.lastRoomID);
		// With no game room configured there is nothing to switch to, so the button is hidden.
		if(TextUtils.isEmpty(AppConfig.gameRoomId)){
			btnSwitch.setVisibility(View.GONE);
		}else{
			btnSwitch.setVisibility(View.VISIBLE);
		}
		// Title and label follow whether the last joined room is the game room; otherwise the hall
		// title shows and the button offers to join.
		if(TextUtils.isEmpty(ChatManager.lastRoomID) || !ChatManager.lastRoomID.equals(AppConfig.gameRoomId)){
			title.setText(R.string.hall);
			btnSwitch.setText(R.string.join_room);
		}else{
			if(AppConfig.gameRoomId.contains("@")){
				title.setText(AppConfig.gameRoomId.substring(0,AppConfig.gameRoomId.indexOf("@")));
			}else{
				title.setText(AppConfig.gameRoomId);
			}
			btnSwitch.setText(R.string.return_hall);
		}

		btnSwitch.setClickable(true);
		swipeRefreshLayout.setRefreshing(false);
		if(chatEditLayout != null) {
		    chatEditLayout.initColorLayout();
		}
		EventBus.getDefault().register(this);
		adapter.setData(ChatStore.getInstance().loadMessages(ChatManager.lastRoomID, 0, HISTORY_SIZE));
		// With more than 2 rows, the list jumps to the last row so the newest message is visible.
		if(adapter.getCount() > 2){
			chatListView.setSelection(adapter.getCount() - 1);
		}
	}

}
