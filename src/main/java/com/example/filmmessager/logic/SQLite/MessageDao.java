/*
 * Saves chat messages to the SQLite table chatRecord and rebuilds ModelChatMsg objects from it. A
 * message's isComMsg flag is stored as the text "1" or "0". Its Chat_MsgType is stored as the
 * enum's toString text, which the read methods compare against TEXT, IMG and AUDIO to restore the
 * enum. Reads fetch either one host and recipient pair or every stored message. Deletes select
 * rows by exact content or by host.
 */
package com.example.filmmessager.logic.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.logic.model.ModelChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the other data-access classes, this one keeps a db field opened in the constructor.
 * saveMsg and getAll1 reassign the field and close it. getMsgList reassigns it and leaves it
 * open for close.
 */
public class MessageDao {

	private MyDBOpenHelper dbOpenHelper;
	SQLiteDatabase db;

	/**
	 * Opens a writable database as soon as the object is built, before any method is called.
	 */
	public MessageDao(Context context) {
		dbOpenHelper = new MyDBOpenHelper(context);
		db = dbOpenHelper.getWritableDatabase();
	}
	/**
	 * isComMsg is written as "1" when true and "0" when false. getType().toString() is evaluated
	 * while the bound values are built, so a null type throws NullPointerException and nothing is
	 * inserted.
	 */
	public void saveMsg(ModelChatMsg entity) {
		String isCome = "0";
		if (entity.isComMsg()) {
			isCome = "1";
		}
		db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into " + "chatRecord"
							+ " (hostid,recieveid,imgurl,imgurlfriends,time,content,isComMsg,type,remark) values(?,?,?,?,?,?,?,?,?)",
					new Object[] { entity.getHostid(), entity.getRecieveid(),
							entity.getImgurl(), entity.getImgurlfriends(),
							entity.getTime(), entity.getContent(), isCome,
							entity.getType().toString(), entity.getRemark() });
			db.close();
		}
	}
	public List<ModelChatMsg> getMsgList(int hostid, int recieveid) {
		List<ModelChatMsg> list = new ArrayList<ModelChatMsg>();
		db = dbOpenHelper.getReadableDatabase();

		// Both ids are converted to their decimal text before binding. Only rows whose hostid and
		// recieveid both match are returned, in whatever order SQLite gives, since there is no
		// order by.
		Cursor c1 = db.rawQuery("select * from " + "chatRecord"
				+ " where hostid=? and recieveid=? ",
				new String[] { String.valueOf(hostid), String.valueOf(recieveid) });

		if (db.isOpen()) {
			while (c1.moveToNext()) {
				ModelChatMsg entity = new ModelChatMsg();

				entity.setRecieveid(c1.getString(c1.getColumnIndex("recieveid")));
				entity.setHostid(c1.getString(c1.getColumnIndex("hostid")));
				entity.setImgurl(c1.getString(c1.getColumnIndex("imgurl")));
				entity.setImgurlfriends(c1.getString(c1.getColumnIndex("imgurlfriends")));
				
				entity.setTime(c1.getString(c1.getColumnIndex("time")));
				entity.setContent(c1.getString(c1.getColumnIndex("content")));
				entity.setRemark(c1.getString(c1.getColumnIndex("remark")));
				// Any stored value other than "1", such as "0", sets the flag to false.
				if (c1.getString(c1.getColumnIndex("isComMsg")).equals("1")) {
					entity.setComMsg(true);
				} else {
					entity.setComMsg(false);
				}
				String type = c1.getString(c1.getColumnIndex("type"));
				// A type text matching none of TEXT, IMG or AUDIO leaves the entity's type at
				// whatever ModelChatMsg holds by default.
				if (type.equals(ConstValues.Chat_MsgType.TEXT.toString())) {
					entity.setType(ConstValues.Chat_MsgType.TEXT);
				} else if (type.equals(ConstValues.Chat_MsgType.IMG.toString())) {
					entity.setType(ConstValues.Chat_MsgType.IMG);
				} else if (type.equals(ConstValues.Chat_MsgType.AUDIO.toString())) {
					entity.setType(ConstValues.Chat_MsgType.AUDIO);
				}
				list.add(entity);
			}

		}
		c1.close();
		return list;
	}
	/**
	 * Returns every chatRecord row for every host and recipient, mapped the same way as in
	 * getMsgList. It returns null when the database is not open.
	 */
	public List<ModelChatMsg> getAll1() {

		List<ModelChatMsg> persons = null;
		db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelChatMsg>();
			Cursor c1 = db.rawQuery("select * from " + "chatRecord"
					+ " " , null);
			while (c1.moveToNext()) {
				ModelChatMsg entity = new ModelChatMsg();
				entity.setRecieveid(c1.getString(c1.getColumnIndex("recieveid")));
				entity.setHostid(c1.getString(c1.getColumnIndex("hostid")));
				entity.setImgurl(c1.getString(c1.getColumnIndex("imgurl")));
				entity.setImgurlfriends(c1.getString(c1.getColumnIndex("imgurlfriends")));
				
				entity.setTime(c1.getString(c1.getColumnIndex("time")));
				entity.setContent(c1.getString(c1.getColumnIndex("content")));
				entity.setRemark(c1.getString(c1.getColumnIndex("remark")));
				if (c1.getString(c1.getColumnIndex("isComMsg")).equals("1")) {
					entity.setComMsg(true);
				} else {
					entity.setComMsg(false);
				}
				String type = c1.getString(c1.getColumnIndex("type"));
				if (type.equals(ConstValues.Chat_MsgType.TEXT.toString())) {
					entity.setType(ConstValues.Chat_MsgType.TEXT);
				} else if (type.equals(ConstValues.Chat_MsgType.IMG.toString())) {
					entity.setType(ConstValues.Chat_MsgType.IMG);
				} else if (type.equals(ConstValues.Chat_MsgType.AUDIO.toString())) {
					entity.setType(ConstValues.Chat_MsgType.AUDIO);
				}
				persons.add(entity);
			}
			c1.close();
			db.close();
		}
		return persons;

	}
	/**
	 * Closes whichever database the field last received, whether from the constructor or from a
	 * later method.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}
	/**
	 * Removes every message, in any conversation, whose content equals the given text exactly. If
	 * the same text was sent twice, both rows go.
	 */
	public void delete(String content) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from " + "chatRecord" + " where content =?",
					new Object[] { content });
			db.close();
		}
	}
	/**
	 * Deletes every message stored under the given hostid, across all recipients. Other hosts'
	 * messages are kept.
	 */
	public void truncate(String hostid) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from " + "chatRecord" + " where hostid=? ",new String[] { hostid }); 
			db.close();
		}
	}

}
