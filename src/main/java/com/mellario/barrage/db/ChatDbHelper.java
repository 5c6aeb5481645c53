/*
 * Opens the app's SQLite database at schema version 1 and creates the chat-message table and the
 * game table when the database is first created; onUpgrade changes nothing.
 */
package com.mellario.barrage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDbHelper extends SQLiteOpenHelper {

	public ChatDbHelper(Context context) {
		super(context, "skyMopoBarrage.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time holds milliseconds, and isSend is 1 for messages the user sent and 0 otherwise.
		db.execSQL("create table if not exists romchat (id integer primary key autoincrement,fromUser varchar,fromNick varchar,time integer(64),content varchar,roomID varchar,isSend integer)");
		db.execSQL("create table if not exists gameinfo (id integer primary key autoincrement,pkgName varchar, appName varchar, position integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
