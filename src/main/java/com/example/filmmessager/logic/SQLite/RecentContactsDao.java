/*
 * Stores and reads per-host contact records in the SQLite table contacts, using a database helper
 * created once per instance. Each method opens its own database from the helper, runs one
 * statement or query, and closes the database before returning, so no connection is held between
 * calls. Reads copy every column of a row into a ModelContacts. The model's sequence is kept in
 * the regtime column and its message count in the message column, and Add, update and the readers
 * all use that mapping. The finders return at most the first matching row, while getAllPersons
 * returns every row for a host, newest regtime first.
 */
package com.example.filmmessager.logic.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.filmmessager.logic.model.ModelContacts;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsDao {

	/**
	 * Supplies the database to every method; it is built once in the constructor from the given
	 * Context.
	 */
	private MyDBOpenHelper dbOpenHelper;

	public RecentContactsDao(Context context) {
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	/**
	 * Inserts one contact row with eleven values whose order must match the column list one to
	 * one. The model's messageid is not among them, so Add never sets that column.
	 */
	public void Add(ModelContacts mModelContacts) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// When isOpen is false the method returns silently: nothing is inserted and nothing is
		// closed.
		if (db.isOpen()) {
			// 执行添加操作
			db.execSQL("insert into " + "contacts"
					+ " (hostid,type,personid,imgurl,name,describe,message,identity,changeid,regtime,date) values (?,?,?,?,?,?,?,?,?,?,?)",
					// 注意前面是列名 需要在后面插入相对应的值
					new Object[] { mModelContacts.getHostid(),
							mModelContacts.getType(),
							mModelContacts.getPersonid(),
							mModelContacts.getImgurl(),
							mModelContacts.getName(),
							mModelContacts.getDescribe(),
							mModelContacts.getMessageNum(),
							mModelContacts.getIdentity(),
							mModelContacts.getChangeid(),
							mModelContacts.getSequence(), mModelContacts.getDate() });
			// Closing here means the next call on this DAO reopens the database through the
			// helper.
			db.close();
		}
	}

	/**
	 * Looks up the contact for one host, person and type and returns a list with zero or one
	 * element, even when several rows match.
	 */
	public List<ModelContacts> find(String hostid, String personid,
			String type) {
		List<ModelContacts> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// The list is only created inside the open branch, so the caller gets null rather than
			// an empty list if the database is not open.
			persons = new ArrayList<ModelContacts>();
			Cursor cursor = db.rawQuery("select * from "
					+ "contacts"
					+ " where hostid=? and personid=? and type=?", new String[] {
					hostid, personid, type });
			// An if rather than a loop, so any later rows with the same keys are never read.
			if (cursor.moveToNext()) {
				ModelContacts mModelContacts = new ModelContacts();
				// 注意不要越界
				int messageid_index = cursor.getColumnIndex("messageid");
				int hostid_index = cursor.getColumnIndex("hostid");
				int type_index = cursor.getColumnIndex("type");
				int personid_index = cursor.getColumnIndex("personid");
				int imgurl_index = cursor.getColumnIndex("imgurl");
				int name_index = cursor.getColumnIndex("name");
				int describe_index = cursor.getColumnIndex("describe");
				int date_index = cursor.getColumnIndex("date");
				int regtime_index = cursor.getColumnIndex("regtime");
				int message_index = cursor.getColumnIndex("message");
				int identity_index = cursor.getColumnIndex("identity");
				int changeid_index = cursor.getColumnIndex("changeid");
				// messageid is the only column read as an int; every other column is read as a
				// string.
				int messageid = cursor.getInt(messageid_index);
				String hosti = cursor.getString(hostid_index);
				String Type = cursor.getString(type_index);
				String Personid = cursor.getString(personid_index);
				String imgurl = cursor.getString(imgurl_index);
				String name = cursor.getString(name_index);
				String describe = cursor.getString(describe_index);
				String date = cursor.getString(date_index);
				String regtime = cursor.getString(regtime_index);
				String Message = cursor.getString(message_index);
				String Identity = cursor.getString(identity_index);
				String Changeid = cursor.getString(changeid_index);

				mModelContacts.setMessageid(messageid);
				mModelContacts.setHostid(hosti);
				mModelContacts.setType(Type);
				mModelContacts.setPersonid(Personid);
				mModelContacts.setImgurl(imgurl);
				mModelContacts.setName(name);
				mModelContacts.setDescribe(describe);
				mModelContacts.setDate(date);
				// The regtime column goes into the model's sequence, the reverse of Add, which
				// writes getSequence into regtime.
				mModelContacts.setSequence(regtime);
				// The message column goes into the message count, the reverse of Add's mapping.
				mModelContacts.setMessageNum(Message);
				mModelContacts.setIdentity(Identity);
				mModelContacts.setChangeid(Changeid);
				persons.add(mModelContacts);
			}
			// The cursor and the database are both closed on this path, including when no row
			// matched.
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * Same single-row lookup as find, but keyed on host and type only. When many persons share a
	 * type, the result still holds just the first row returned, in an order the query does not
	 * fix.
	 */
	public List<ModelContacts> findType(String hostid, String type) {
		List<ModelContacts> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelContacts>();
			Cursor cursor = db.rawQuery("select * from "
					+ "contacts" + " where hostid=? and type=?",
					new String[] { hostid, type });
			if (cursor.moveToNext()) {
				ModelContacts mModelContacts = new ModelContacts();
				// 注意不要越界
				int messageid_index = cursor.getColumnIndex("messageid");
				int hostid_index = cursor.getColumnIndex("hostid");
				int type_index = cursor.getColumnIndex("type");
				int personid_index = cursor.getColumnIndex("personid");
				int imgurl_index = cursor.getColumnIndex("imgurl");
				int name_index = cursor.getColumnIndex("name");
				int describe_index = cursor.getColumnIndex("describe");
				int date_index = cursor.getColumnIndex("date");
				int regtime_index = cursor.getColumnIndex("regtime");
				int message_index = cursor.getColumnIndex("message");
				int identity_index = cursor.getColumnIndex("identity");
				int changeid_index = cursor.getColumnIndex("changeid");

				int messageid = cursor.getInt(messageid_index);
				String hosti = cursor.getString(hostid_index);
				String Type = cursor.getString(type_index);
				String Personid = cursor.getString(personid_index);
				String imgurl = cursor.getString(imgurl_index);
				String name = cursor.getString(name_index);
				String describe = cursor.getString(describe_index);
				String date = cursor.getString(date_index);
				String regtime = cursor.getString(regtime_index);
				String Message = cursor.getString(message_index);
				String Identity = cursor.getString(identity_index);
				String Changeid = cursor.getString(changeid_index);

				mModelContacts.setMessageid(messageid);
				mModelContacts.setHostid(hosti);
				mModelContacts.setType(Type);
				mModelContacts.setPersonid(Personid);
				mModelContacts.setImgurl(imgurl);
				mModelContacts.setName(name);
				mModelContacts.setDescribe(describe);
				mModelContacts.setDate(date);
				mModelContacts.setSequence(regtime);
				mModelContacts.setMessageNum(Message);
				mModelContacts.setIdentity(Identity);
				mModelContacts.setChangeid(Changeid);
				persons.add(mModelContacts);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * Matches on host, person and changeid instead of type, returning at most the first match, or
	 * null when the database is not open.
	 */
	public List<ModelContacts> findFriends(String hostid, String personid,
			String changeid) {
		List<ModelContacts> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelContacts>();
			Cursor cursor = db.rawQuery("select * from "
					+ "contacts"
					+ " where hostid=? and personid=? and changeid=?",
					new String[] { hostid, personid, changeid });
			if (cursor.moveToNext()) {
				ModelContacts mModelContacts = new ModelContacts();
				// 注意不要越界
				int messageid_index = cursor.getColumnIndex("messageid");
				int hostid_index = cursor.getColumnIndex("hostid");
				int type_index = cursor.getColumnIndex("type");
				int personid_index = cursor.getColumnIndex("personid");
				int imgurl_index = cursor.getColumnIndex("imgurl");
				int name_index = cursor.getColumnIndex("name");
				int describe_index = cursor.getColumnIndex("describe");
				int date_index = cursor.getColumnIndex("date");
				int regtime_index = cursor.getColumnIndex("regtime");
				int message_index = cursor.getColumnIndex("message");
				int identity_index = cursor.getColumnIndex("identity");
				int changeid_index = cursor.getColumnIndex("changeid");

				int messageid = cursor.getInt(messageid_index);
				String hosti = cursor.getString(hostid_index);
				String Type = cursor.getString(type_index);
				String Personid = cursor.getString(personid_index);
				String imgurl = cursor.getString(imgurl_index);
				String name = cursor.getString(name_index);
				String describe = cursor.getString(describe_index);
				String date = cursor.getString(date_index);
				String regtime = cursor.getString(regtime_index);
				String Message = cursor.getString(message_index);
				String Identity = cursor.getString(identity_index);
				String Changeid = cursor.getString(changeid_index);

				mModelContacts.setMessageid(messageid);
				mModelContacts.setHostid(hosti);
				mModelContacts.setType(Type);
				mModelContacts.setPersonid(Personid);
				mModelContacts.setImgurl(imgurl);
				mModelContacts.setName(name);
				mModelContacts.setDescribe(describe);
				mModelContacts.setDate(date);
				mModelContacts.setSequence(regtime);
				mModelContacts.setMessageNum(Message);
				mModelContacts.setIdentity(Identity);
				mModelContacts.setChangeid(Changeid);
				persons.add(mModelContacts);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * Matches on host and person alone, so rows of any type qualify. For example, with one row of
	 * type a and one of type b for the same person, only whichever comes back first is returned.
	 */
	public List<ModelContacts> findAnn(String hostid, String id) {
		List<ModelContacts> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelContacts>();
			Cursor cursor = db.rawQuery("select * from "
					+ "contacts"
					+ " where hostid=? and personid=?", new String[] { hostid,
					id });
			if (cursor.moveToNext()) {
				ModelContacts mModelContacts = new ModelContacts();
				// 注意不要越界
				int messageid_index = cursor.getColumnIndex("messageid");
				int hostid_index = cursor.getColumnIndex("hostid");
				int type_index = cursor.getColumnIndex("type");
				int personid_index = cursor.getColumnIndex("personid");
				int imgurl_index = cursor.getColumnIndex("imgurl");
				int name_index = cursor.getColumnIndex("name");
				int describe_index = cursor.getColumnIndex("describe");
				int date_index = cursor.getColumnIndex("date");
				int regtime_index = cursor.getColumnIndex("regtime");
				int message_index = cursor.getColumnIndex("message");
				int identity_index = cursor.getColumnIndex("identity");
				int changeid_index = cursor.getColumnIndex("changeid");

				int messageid = cursor.getInt(messageid_index);
				String hosti = cursor.getString(hostid_index);
				String Type = cursor.getString(type_index);
				String Personid = cursor.getString(personid_index);
				String imgurl = cursor.getString(imgurl_index);
				String name = cursor.getString(name_index);
				String describe = cursor.getString(describe_index);
				String date = cursor.getString(date_index);
				String regtime = cursor.getString(regtime_index);
				String Message = cursor.getString(message_index);
				String Identity = cursor.getString(identity_index);
				String Changeid = cursor.getString(changeid_index);

				mModelContacts.setMessageid(messageid);
				mModelContacts.setHostid(hosti);
				mModelContacts.setType(Type);
				mModelContacts.setPersonid(Personid);
				mModelContacts.setImgurl(imgurl);
				mModelContacts.setName(name);
				mModelContacts.setDescribe(describe);
				mModelContacts.setDate(date);
				mModelContacts.setSequence(regtime);
				mModelContacts.setMessageNum(Message);
				mModelContacts.setIdentity(Identity);
				mModelContacts.setChangeid(Changeid);
				persons.add(mModelContacts);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * Removes every row of one type for a host; rows of other hosts, or of other types, stay.
	 */
	public void deleteType(String hostid, String type) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from " + "contacts"
					+ " where hostid =? and type=? ", new Object[] { hostid,
					type });
			db.close();
		}
	}

	/**
	 * Deletes by messageid, the column Add never writes, so the value to pass comes from a model
	 * such as one filled by the readers.
	 */
	public void delete(int messageid) {
		// 首先打开数据库
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 执行删除操作
			db.execSQL("delete from " + "contacts"
					+ " where messageid =?", new Object[] { messageid });
			db.close();
		}
	}

	/**
	 * Overwrites every column of each row whose hostid, type and personid equal the model's own.
	 * Those three keys are set to the values they already hold, so this call cannot change them.
	 * When no row matches nothing happens and no row is inserted, so a missing contact needs Add.
	 */
	public void update(ModelContacts mModelContacts) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 执行更新操作
			// 注意修改话中不要写错列名
			db.execSQL(
					"update "
							+ "contacts"
							+ " set hostid=?, type=? , personid=?,imgurl=?,name=?,describe=?,message=?,identity=?,changeid=?,regtime=?,date=? where hostid=? and type=? and personid=?",
					new Object[] { mModelContacts.getHostid(),
							mModelContacts.getType(),
							mModelContacts.getPersonid(),
							mModelContacts.getImgurl(),
							mModelContacts.getName(),
							mModelContacts.getDescribe(),
							mModelContacts.getMessageNum(),
							mModelContacts.getIdentity(),
							mModelContacts.getChangeid(),
							mModelContacts.getSequence(),
							mModelContacts.getDate(),
							mModelContacts.getHostid(), mModelContacts.getType(),
							mModelContacts.getPersonid() });
			db.close();
		}
	}

	/**
	 * Returns all contacts of one host sorted by regtime descending, where regtime holds each
	 * model's sequence. For example, rows with regtime 5 and 9 come back as 9 then 5. Gives an
	 * empty list when none match and null when the database is not open.
	 */
	public List<ModelContacts> getAllPersons(String hostid) {
		List<ModelContacts> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelContacts>();
			Cursor cursor = db.rawQuery("select * from "
					+ "contacts"
					+ " where hostid=? order by regtime desc ",
					new String[] { hostid });// cursor是结果集，此时游标在第一条记录之前
			// A loop here, unlike the finders, so every matching row becomes its own
			// ModelContacts.
			while (cursor.moveToNext()) {
				ModelContacts mModelContacts = new ModelContacts();
				// 注意不要越界
				int messageid_index = cursor.getColumnIndex("messageid");
				int hostid_index = cursor.getColumnIndex("hostid");
				int type_index = cursor.getColumnIndex("type");
				int personid_index = cursor.getColumnIndex("personid");
				int imgurl_index = cursor.getColumnIndex("imgurl");
				int name_index = cursor.getColumnIndex("name");
				int describe_index = cursor.getColumnIndex("describe");
				int date_index = cursor.getColumnIndex("date");
				int regtime_index = cursor.getColumnIndex("regtime");
				int message_index = cursor.getColumnIndex("message");
				int identity_index = cursor.getColumnIndex("identity");
				int changeid_index = cursor.getColumnIndex("changeid");
				int messageid = cursor.getInt(messageid_index);
				String hosti = cursor.getString(hostid_index);
				String Type = cursor.getString(type_index);
				String Personid = cursor.getString(personid_index);
				String imgurl = cursor.getString(imgurl_index);
				String name = cursor.getString(name_index);
				String describe = cursor.getString(describe_index);
				String date = cursor.getString(date_index);
				String regtime = cursor.getString(regtime_index);
				String Message = cursor.getString(message_index);
				String Identity = cursor.getString(identity_index);
				String Changeid = cursor.getString(changeid_index);

				mModelContacts.setMessageid(messageid);
				mModelContacts.setHostid(hosti);
				mModelContacts.setType(Type);
				mModelContacts.setPersonid(Personid);
				mModelContacts.setImgurl(imgurl);
				mModelContacts.setName(name);
				mModelContacts.setDescribe(describe);
				mModelContacts.setDate(date);
				mModelContacts.setSequence(regtime);
				mModelContacts.setMessageNum(Message);
				mModelContacts.setIdentity(Identity);
				mModelContacts.setChangeid(Changeid);
				persons.add(mModelContacts);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * Deletes every contact row of the given host; rows of other hosts stay.
	 */
	public void truncate(String hostid) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from " + "contacts"
					+ " where hostid=? ", new String[] { hostid });
			db.close();
		}
	}

}
