/*
 * Defines the app's local SQLite database and builds its whole schema of seven tables the first
 * time the database file is created. The table names are public instance fields, so data-access
 * classes reach them through a helper instance when building their SQL. The helper reports schema
 * version 2, but onUpgrade leaves existing tables untouched. A change to onCreate therefore only
 * reaches devices that create the database fresh. Each table has its own integer autoincrement
 * key, and the columns are mostly text, so callers pass ids and flags as strings.
 */
package com.example.filmmessager.logic.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * File name of the database on the device; a different name makes SQLiteOpenHelper create and
	 * populate a separate, empty database.
	 */
	private static final String DB_NAME = "bighom.db";
	/**
	 * Table names are non-static, so SQL in other classes reads them as dbOpenHelper.TableX;
	 * changing a value here also renames what those queries target.
	 */
	public final String TableContacts = "contacts";
	public final String TableChatRecord = "chatRecord";
	public final String TableCollect = "collect";
	public final String TableGropOrder = "grouporder";
	public final String TableFriends = "friends";
	public final String TableAnnoun = "announ";
	public final String TableTicket = "tickets";

	public MyDBOpenHelper(Context context) {
		// Version 2 is what SQLiteOpenHelper compares against the stored version; a null
		// CursorFactory means default cursors are used.
		super(context, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("bighom.db oncreate");
		// Contacts table: messageid is assigned by SQLite on insert, while hostid and personid are
		// stored as text of up to 15 characters.
		String SQL = "CREATE TABLE " + TableContacts + " (";
		SQL = SQL + "messageid integer primary key autoincrement, ";
		SQL = SQL + "hostid varchar(15), ";
		SQL = SQL + "type varchar(2), ";
		SQL = SQL + "personid varchar(15), ";
		SQL = SQL + "imgurl varchar(200), ";
		SQL = SQL + "name varchar(20), ";
		SQL = SQL + "describe varchar(200), ";
		SQL = SQL + "message varchar(5), ";
		SQL = SQL + "identity varchar(20), ";
		SQL = SQL + "changeid varchar(15), ";
		SQL = SQL + "regtime datetime, ";
		SQL = SQL + "date varchar(15))";
		db.execSQL(SQL);

		// 创建聊天记录
		String SQLChatRecord = "CREATE TABLE " + TableChatRecord + " (";
		SQLChatRecord = SQLChatRecord + "recordid integer primary key autoincrement, ";
		SQLChatRecord = SQLChatRecord + "hostid varchar(15), ";
		SQLChatRecord = SQLChatRecord + "recieveid varchar(15), ";
		SQLChatRecord = SQLChatRecord + "imgurl varchar(200), ";
		SQLChatRecord = SQLChatRecord + "imgurlfriends varchar(200), ";
		SQLChatRecord = SQLChatRecord + "time varchar(200), ";
		SQLChatRecord = SQLChatRecord + "content varchar(10), ";
		SQLChatRecord = SQLChatRecord + "isComMsg varchar(10), ";
		SQLChatRecord = SQLChatRecord + "remark varchar(20), ";
		SQLChatRecord = SQLChatRecord + "type varchar(10)) ";
		db.execSQL(SQLChatRecord);

		// 收藏数据
		String collectRecord = "CREATE TABLE " + TableCollect + " (";
		collectRecord = collectRecord + "collectId integer primary key autoincrement, ";
		collectRecord = collectRecord + "userId integer, ";
		collectRecord = collectRecord + "collectHostIcon varchar(200), ";
		collectRecord = collectRecord + "collectHostNickName varchar(20), ";
		collectRecord = collectRecord + "collectDate date, ";
		collectRecord = collectRecord + "collectType integer, ";
		collectRecord = collectRecord + "collectTag varchar(100), ";
		collectRecord = collectRecord + "collectContent varchar(200)) ";
		db.execSQL(collectRecord);

		// 关注排序
		String GroupOrder = "CREATE TABLE " + TableGropOrder + " (";
		GroupOrder = GroupOrder + "orderId integer primary key autoincrement, ";
		GroupOrder = GroupOrder + "hostId integer, ";
		GroupOrder = GroupOrder + "groupId integer, ";
		GroupOrder = GroupOrder + "orderWeight integer) ";
		db.execSQL(GroupOrder);

		//朋友答复
		String sqlFriends = "CREATE TABLE " + TableFriends + " (";
		sqlFriends = sqlFriends + "messageid integer primary key autoincrement, ";
		sqlFriends = sqlFriends + "hostid varchar(15), ";
		sqlFriends = sqlFriends + "personid varchar(15), ";
		sqlFriends = sqlFriends + "type varchar(2), ";
		sqlFriends = sqlFriends + "friends varchar(2), ";
		sqlFriends = sqlFriends + "name varchar(20), ";
		sqlFriends = sqlFriends + "describe varchar(200), ";
		sqlFriends = sqlFriends + "changeid varchar(15))";
		db.execSQL(sqlFriends);

		//公告广播
		String sqlAnnoun = "CREATE TABLE " + TableAnnoun + " (";
		sqlAnnoun = sqlAnnoun + "messageid integer primary key autoincrement, ";
		sqlAnnoun = sqlAnnoun + "hostid varchar(15), ";
		sqlAnnoun = sqlAnnoun + "id varchar(15), ";
		sqlAnnoun = sqlAnnoun + "type varchar(2), ";
		sqlAnnoun = sqlAnnoun + "condition integer, ";
		sqlAnnoun = sqlAnnoun + "username varchar(20), ";
		sqlAnnoun = sqlAnnoun + "source varchar(20), ";
		sqlAnnoun = sqlAnnoun + "title varchar(20), ";
		sqlAnnoun = sqlAnnoun + "content varchar(200), ";
		sqlAnnoun = sqlAnnoun + "titlepic varchar(200), ";
		sqlAnnoun = sqlAnnoun + "publishtime varchar(200), ";
		sqlAnnoun = sqlAnnoun + "time varchar(200))";
		db.execSQL(sqlAnnoun);

		//“我的票夹"
		String sqlTicket = "CREATE TABLE " + TableTicket + " (";
		sqlTicket = sqlTicket + "id integer primary key autoincrement, ";
		sqlTicket = sqlTicket + "type varchar(15), ";
		sqlTicket = sqlTicket + "ticketid integer, ";
		sqlTicket = sqlTicket + "senderid varchar(15), ";
		sqlTicket = sqlTicket + "sendername varchar(30), ";
		sqlTicket = sqlTicket + "title varchar(20), ";
		sqlTicket = sqlTicket + "hall varchar(20), ";
		sqlTicket = sqlTicket + "seat varchar(20), ";
		sqlTicket = sqlTicket + "no varchar(20), ";
		sqlTicket = sqlTicket + "movie varchar(100), ";
		sqlTicket = sqlTicket + "uptime varchar(200), ";
		sqlTicket = sqlTicket + "address varchar(200), ";
		sqlTicket = sqlTicket + "remark varchar(200), ";
		sqlTicket = sqlTicket + "time varchar(200))";
		db.execSQL(sqlTicket);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("on update ");
		// do nothing

	}
}
