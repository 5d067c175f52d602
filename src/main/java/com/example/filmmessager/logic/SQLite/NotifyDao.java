/*
 * Stores and reads friend-request style notifications in the friends table of MyDBOpenHelper,
 * copying each row into a ModelNotify. Every method opens the database through the helper, runs
 * one statement with bound arguments, and closes it before returning. Nothing is cached between
 * calls, so the methods can be called in any order. Reads return null when the database fails to
 * open, and otherwise return a list that may be empty.
 */
package com.example.filmmessager.logic.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.filmmessager.logic.model.ModelNotify;

import java.util.ArrayList;
import java.util.List;

public class NotifyDao {
	private MyDBOpenHelper dbOpenHelper;

	public NotifyDao(Context context) {
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	/**
	 * 添加新记录
	 */
	public void Add(ModelNotify mModelNotify) {
		// getWritableDatabase opens the file, first running MyDBOpenHelper.onCreate if the
		// database does not exist yet.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (!db.isOpen())
			return;
		// messageid is left out so SQLite assigns the next key; the seven values bind to the
		// placeholders in the listed column order.
		db.execSQL(
				"insert into " + dbOpenHelper.TableFriends + " (hostid,personid,type,friends,name,describe,changeid) values (?,?,?,?,?,?,?)"
				,
				new Object[] {
						mModelNotify.getHostid(), mModelNotify.getPersonid(), mModelNotify.getType(),
						mModelNotify.getFriends(),mModelNotify.getName(), mModelNotify.getDescribe(),
						mModelNotify.getChangeid()
				});
		// Closing here means the next call on this DAO reopens the database.
		db.close();
	}

	/**
	 * 请求一条信息
	 */
	public List<ModelNotify> query(String hostId, String personId, String friends) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (!db.isOpen())
			return null;
		List<ModelNotify> persons = new ArrayList<ModelNotify>();
		Cursor cursor = db.rawQuery(
				"select * from " + dbOpenHelper.TableFriends + " where hostid=? and personid=? and friends=? "
				, new String[]
				{
						hostId, personId,friends
				});
		// An if rather than a loop copies only the first matching row, so the list holds zero or
		// one item even if several rows match.
		if (cursor.moveToNext()) {
			ModelNotify mModelNotify = new ModelNotify();
			int messageidindex = cursor.getColumnIndex("messageid");
			int houstidindex = cursor.getColumnIndex("hostid");
			int personidindex = cursor.getColumnIndex("personid");
			int typeindex = cursor.getColumnIndex("type");
			int friendsindex = cursor.getColumnIndex("friends");
			int nameindex = cursor.getColumnIndex("name");
			int describeindex = cursor.getColumnIndex("describe");
			int changeidindex = cursor.getColumnIndex("changeid");
			int messageid = cursor.getInt(messageidindex);
			String hostid = cursor.getString(houstidindex);
			String personid = cursor.getString(personidindex);
			String type = cursor.getString(typeindex);
			String friend = cursor.getString(friendsindex);
			String name = cursor.getString(nameindex);
			String describe = cursor.getString(describeindex);
			String changeid = cursor.getString(changeidindex);
			mModelNotify.setMessageid(messageid);
			mModelNotify.setHostid(hostid);
			mModelNotify.setPersonid(personid);
			mModelNotify.setType(type);
			mModelNotify.setFriends(friend);
			mModelNotify.setName(name);
			mModelNotify.setDescribe(describe);
			mModelNotify.setChangeid(changeid);

			persons.add(mModelNotify);
		}
		cursor.close();
		db.close();
		return persons;
	}

	/**
	 * Matches rows by hostid, type and personid and writes those same three back unchanged, so in
	 * effect only friends, name, describe and changeid change. Every matching row is updated, and
	 * if none match nothing is inserted. For example, a model with hostid "1", type "0" and
	 * personid "2" rewrites all rows with those three values.
	 */
	public void update(ModelNotify mModelNotify){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (!db.isOpen())
			return;
		db.execSQL(
				"update " + dbOpenHelper.TableFriends + " set hostid=?, personid=?, type=? ,friends=?,name=?,describe=?,changeid=?" +
						" where hostid=? and type=? and personid=?"
				,
				new Object[] {
						mModelNotify.getHostid(), mModelNotify.getPersonid(), mModelNotify.getType(),
						mModelNotify.getFriends(),mModelNotify.getName(), mModelNotify.getDescribe(),
						mModelNotify.getChangeid(),mModelNotify.getHostid(),mModelNotify.getType(),mModelNotify.getPersonid()
				});
		db.close();

	}
	/**
	 * 请求主人的所有联系人
	 *
	 * @param hostid
	 * @param type 是否是添加朋友
	 * @return list
	 */
	public List<ModelNotify> getAllPersons(String hostid, String type) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (!db.isOpen())
			return null;
		List<ModelNotify> persons = new ArrayList<ModelNotify>();
		Cursor cursor = db.rawQuery(
				"select * from " + dbOpenHelper.TableFriends + " where hostid=? and type=? order by messageid desc "
				, new String[]
				{
						hostid, type
				});
		// Builds one ModelNotify per row and keeps them in cursor order.
		while (cursor.moveToNext()) {
			ModelNotify mModelNotify = new ModelNotify();
			int messageidindex = cursor.getColumnIndex("messageid");
			int houstidindex = cursor.getColumnIndex("hostid");
			int typeindex = cursor.getColumnIndex("type");
			int friendsindex = cursor.getColumnIndex("friends");
			int personidindex = cursor.getColumnIndex("personid");
			int nameindex = cursor.getColumnIndex("name");
			int describeindex = cursor.getColumnIndex("describe");
			int changeidindex = cursor.getColumnIndex("changeid");
			int messageid = cursor.getInt(messageidindex);
			String hostids = cursor.getString(houstidindex);
			String types = cursor.getString(typeindex);
			String friends = cursor.getString(friendsindex);
			String putpersonid = cursor.getString(personidindex);
			String putname = cursor.getString(nameindex);
			String putdescribe = cursor.getString(describeindex);
			String changeid = cursor.getString(changeidindex);

			mModelNotify.setMessageid(messageid);
			mModelNotify.setHostid(hostids);
			mModelNotify.setType(types);
			mModelNotify.setFriends(friends);
			mModelNotify.setPersonid(putpersonid);
			mModelNotify.setName(putname);
			mModelNotify.setDescribe(putdescribe);
			mModelNotify.setChangeid(changeid);
			persons.add(mModelNotify);
		}
		cursor.close();
		db.close();
		return persons;
	}

	/**
	 * 删除与主人所有联系人
	 *
	 * @param hostid
	 */
	public void truncate(String hostid) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (!db.isOpen())
			return;
		db.execSQL("delete from " + dbOpenHelper.TableFriends + " where hostid=? ",
				new String[] { hostid });
		db.close();
	}
}
