package com.mellario.barrage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.entity.ChatMessage;
import com.mellario.barrage.entity.GameInfo;
import com.mellario.barrage.entity.UserInfo;

import java.util.ArrayList;

public class ChatStore {
	/**
	 * Created when the class loads, so AppConfig.appContext must be set before ChatStore is first
	 * touched.
	 */
	private static ChatStore instance = new ChatStore();

	private ChatStore() {
		helper = new ChatDbHelper(AppConfig.appContext);
		db = helper.getWritableDatabase();
	}

	public static ChatStore getInstance() {
		if (instance == null) {
			instance = new ChatStore();
		}
		return instance;
	}

	ChatDbHelper helper = null;

	SQLiteDatabase db;

	/** 注意时间的传递是毫秒级别的 */
	public void deleteExpiredChats() {
		// The cutoff is 2 * 86400 * 1000 = 172,800,000 ms before now. The int product stays below
		// Integer.MAX_VALUE.
		db.delete("romchat", "time < ?",
				new String[] { String.valueOf(System.currentTimeMillis() - 2 * 86400 * 1000) }); // 2天的有效时间
	}

	/**
	 * 将对象转化为ContentValues
	 * 
	 * @param chat
	 * @return
	 */
	private ContentValues toChatValues(ChatMessage chat) {
		ContentValues cv = new ContentValues();
		cv.put("fromNick", chat.sender.name);
		cv.put("fromUser", chat.sender.getAccount());
		cv.put("time", chat.timestamp);
		cv.put("content", chat.text);
		// Stored as 1 or 0. loadMessages treats only 1 as sent by self.
		if (chat.self) {
			cv.put("isSend", 1);
		} else {
			cv.put("isSend", 0);
		}
		// The message's roomId is the room key that loadMessages filters on.
		cv.put("roomID", chat.roomId);
		return cv;
	}
	
	/**
	 * 将游戏对象转化为ContentValues
	 * @param game
	 * @return
	 */
	private ContentValues toGameValues(GameInfo game) {
		ContentValues cv = new ContentValues();
		cv.put("pkgName", game.pkgName);
		cv.put("appName", game.appName);
		cv.put("position", game.position);
		return cv;
	}

	/**
	 * 获取聊天记录id小于lastID的,limit条数据
	 * 
	 * @param roomId
	 * @param lastID
	 * @param limit
	 * @return
	 */
	public ArrayList<ChatMessage> loadMessages(final String roomId, long lastID, int limit) {
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		// A null or empty roomId returns an empty list without querying.
		if (!TextUtils.isEmpty(roomId)) {
			Cursor mCursor = null;
			// limit是限制条数,起始写在前面,后面是要返回的数据条数
			if (lastID > 0) {
				mCursor = db.query("romchat", null, "roomID = ? and id < ?", new String[] { roomId,
						String.valueOf(lastID) }, null, null, "id desc", String
						.valueOf(limit));
			} else {
				mCursor = db.query("romchat", null, "roomID = ?",
						new String[] { roomId }, null, null, "id desc", String
								.valueOf(limit));
			}
			// Rows arrive newest first. Reading from the last row backwards fills the list oldest
			// first.
			if (mCursor != null && mCursor.moveToLast()) {
				do {
					ChatMessage message = new ChatMessage();
					// The row id is kept in rowId. The first element holds the smallest id,
					// usable as the next lastID.
					message.rowId = mCursor.getInt(mCursor.getColumnIndex("id"));
					message.text = mCursor.getString(mCursor.getColumnIndex("content"));
					message.self = (mCursor.getInt(mCursor.getColumnIndex("isSend")) == 1);
					message.roomId = roomId;
					message.timestamp = mCursor.getLong(mCursor.getColumnIndex("time"));
					message.sender = new UserInfo(mCursor.getString(mCursor
							.getColumnIndex("fromNick")), mCursor.getString(mCursor
							.getColumnIndex("fromUser")));
					messages.add(message);
				} while (mCursor.moveToPrevious());
			}
			mCursor.close();
		}
		return messages;
	}

	/**
	 * 保存聊天内容
	 * 
	 * @param chat
	 */
	public void saveChat(ChatMessage chat) {
		long result = db.insert("romchat", null, toChatValues(chat));
		// rowId receives the new row id, or -1 if the insert failed.
		chat.rowId = result; // 将chatId放入ChatMessage对象中
	}
	
	/**
	 * 保存游戏记录
	 * @param game
	 */
	public void saveGame(GameInfo game) {
		long result = db.insert("gameinfo", null, toGameValues(game));
		game.gameId = result;
	}
	
	public void updateGame(GameInfo game) {
		// Every row with this pkgName is overwritten, including its position.
		db.update("gameinfo", toGameValues(game), "pkgName = ?", new String[]{game.pkgName});
	}
	
	/**
	 * 游戏是否已存在
	 * @param pkgName
	 * @return
	 */
	public boolean hasGame(String pkgName) {
		Cursor cursor = db.query("gameinfo", null, "pkgName = ?", new String[]{pkgName}, null, null, null);
		boolean hasGame = false;
		if (cursor != null) {
			hasGame = cursor.getCount() > 0;
			cursor.close();
		}
		return hasGame;
	}
	
	/**
	 * 删除游戏记录
	 * @param pkgName
	 * @return
	 */
	public int deleteGame(String pkgName) {
		return db.delete("gameinfo", "pkgName = ?", new String[]{pkgName});
	}
	
	/**
	 * 查询厂商游戏
	 * @return
	 */
	public Cursor queryGames() {
		// The caller owns the returned cursor and must close it.
		return db.query("gameinfo", null, null, null, null, null, "position asc");
	}
	
	/**
	 * 厂商游戏数量
	 * @return
	 */
	public int countGames() {
		Cursor cursor = db.query("gameinfo", null, null, null, null, null, "position asc");
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

}
