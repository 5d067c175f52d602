/*
 * Stores and reads announcement records in the local SQLite table announ, turning each row into a
 * ModelAnnouncement and back. Each method asks MyDBOpenHelper for a database, runs one
 * parameterized statement, and closes that database before returning when it was open, so no
 * connection is kept between calls. findAnnoun and update address a row by the pair hostid and id,
 * while find and findType return a host's rows in descending messageid order. The read methods
 * return null when the database is not open and an empty list when nothing matches.
 */
package com.example.filmmessager.logic.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.filmmessager.logic.model.ModelAnnouncement;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementDao {
	/**
	 * Built once per DAO. Every method gets its own database reference from it rather than keeping
	 * one in a field.
	 */
	private MyDBOpenHelper dbOpenHelper;

	public AnnouncementDao(Context context) {
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	/**
	 * Binds eleven values by position, so the column list and the Object array must stay in the
	 * same order. messageid is not written, so each inserted row carries whatever value the table
	 * gives that column.
	 */
	public void Add(ModelAnnouncement announcement) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Column names differ from the model's: username holds getCreaterUserName and source
			// holds getFrom. The read methods map them back the same way.
			db.execSQL("insert into " + "announ"
					+ " (hostid,id,type,condition,username,source,title,content,titlepic,publishtime,time) values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { announcement.getHostId(), announcement.getId(),announcement.getType(),
							announcement.getCondition(),announcement.getCreaterUserName(),
							announcement.getFrom(),announcement.getTitle(),
							announcement.getContent(),announcement.getTitlePic(),
							announcement.getPublishTime(),announcement.getTime() });
			db.close();
		}
	}

	/**
	 * Returns one host's rows of one type, highest messageid first. For example, if matching rows
	 * have messageid 3, 7 and 5, the list comes back as 7, 5, 3. Both arguments are bound as text.
	 */
	public List<ModelAnnouncement> findType(String id,String type) {
		List<ModelAnnouncement> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelAnnouncement>();
			Cursor cursor = db.rawQuery("select * from " + "announ"
					+ " where hostid=? and type=? order by messageid desc ",
					new String[] { id, type });
			while (cursor.moveToNext()) {
				ModelAnnouncement announcement = new ModelAnnouncement();
				// Indexes are resolved by column name, so this mapping does not depend on the
				// order of columns that select * returns.
				int messageidindex = cursor.getColumnIndex("messageid");
				int houstidindex = cursor.getColumnIndex("hostid");
				int idindex = cursor.getColumnIndex("id");
				int typeindex = cursor.getColumnIndex("type");
				int conditionindex = cursor.getColumnIndex("condition");
				int usernameindex = cursor.getColumnIndex("username");
				int sourceindex=cursor.getColumnIndex("source");
				int titleindex=cursor.getColumnIndex("title");
				int contentindex=cursor.getColumnIndex("content");
				int titlepicindex=cursor.getColumnIndex("titlepic");
				int publishtimeindex=cursor.getColumnIndex("publishtime");
				int timeidindex=cursor.getColumnIndex("time");
				// messageid and condition are read with getInt; every other column is read as
				// text.
				int messageid = cursor.getInt(messageidindex);
				String hostid = cursor.getString(houstidindex);
				String iid = cursor.getString(idindex);
				String type2 = cursor.getString(typeindex);
				int condition = cursor.getInt(conditionindex);
				String username =cursor.getString(usernameindex);
				String source = cursor.getString(sourceindex);
				String title = cursor.getString(titleindex);
				String content = cursor.getString(contentindex);
				String titlepic = cursor.getString(titlepicindex);
				String publishtime = cursor.getString(publishtimeindex);
				String time = cursor.getString(timeidindex);
				
				// Every column read is copied into the model, including messageid, which the model
				// cannot supply on insert.
				announcement.setMessageid(messageid);
				announcement.setHostId(hostid);
				announcement.setId(iid);
				announcement.setType(type2);
				announcement.setCondition(condition);
				announcement.setCreaterUserName(username);
				announcement.setFrom(source);
				announcement.setTitle(title);
				announcement.setContent(content);
				announcement.setTitlePic(titlepic);
				announcement.setPublishTime(publishtime);
				announcement.setTime(time);
				persons.add(announcement);
			}
			// The cursor is closed before the database it was read from.
			cursor.close();
			db.close();
		}
		return persons;
	}
	/**
	 * Matches the same hostid and id pair that update uses to select its rows. There is no order
	 * by, so when several rows match, their order is whatever SQLite returns.
	 */
	public List<ModelAnnouncement> findAnnoun(String hostid,String id) {
		List<ModelAnnouncement> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelAnnouncement>();
			Cursor cursor = db.rawQuery("select * from " + "announ"
					+ " where hostid=? and id=? ",
					new String[] { hostid, id });
			while (cursor.moveToNext()) {
				ModelAnnouncement announcement = new ModelAnnouncement();
				int messageidindex = cursor.getColumnIndex("messageid");
				int houstidindex = cursor.getColumnIndex("hostid");
				int idindex = cursor.getColumnIndex("id");
				int typeindex = cursor.getColumnIndex("type");
				int conditionindex = cursor.getColumnIndex("condition");
				int usernameindex = cursor.getColumnIndex("username");
				int sourceindex=cursor.getColumnIndex("source");
				int titleindex=cursor.getColumnIndex("title");
				int contentindex=cursor.getColumnIndex("content");
				int titlepicindex=cursor.getColumnIndex("titlepic");
				int publishtimeindex=cursor.getColumnIndex("publishtime");
				int timeidindex=cursor.getColumnIndex("time");
				int messageid = cursor.getInt(messageidindex);
				// Named hostid_ so that it does not clash with the hostid parameter of this
				// method.
				String hostid_ = cursor.getString(houstidindex);
				String iid = cursor.getString(idindex);
				String type2 = cursor.getString(typeindex);
				int condition = cursor.getInt(conditionindex);
				String username =cursor.getString(usernameindex);
				String source = cursor.getString(sourceindex);
				String title = cursor.getString(titleindex);
				String content = cursor.getString(contentindex);
				String titlepic = cursor.getString(titlepicindex);
				String publishtime = cursor.getString(publishtimeindex);
				String time = cursor.getString(timeidindex);
				
				announcement.setMessageid(messageid);
				announcement.setHostId(hostid_);
				announcement.setId(iid);
				announcement.setType(type2);
				announcement.setCondition(condition);
				announcement.setCreaterUserName(username);
				announcement.setFrom(source);
				announcement.setTitle(title);
				announcement.setContent(content);
				announcement.setTitlePic(titlepic);
				announcement.setPublishTime(publishtime);
				announcement.setTime(time);
				persons.add(announcement);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * Returns all of one host's announcements of every type, highest messageid first. The
	 * parameter named id is compared with the hostid column, not the id column.
	 */
	public List<ModelAnnouncement> find(String id) {
		List<ModelAnnouncement> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<ModelAnnouncement>();
			Cursor cursor = db.rawQuery("select * from " + "announ"
					+ " where hostid=? order by messageid desc",
					new String[] { id });
			while (cursor.moveToNext()) {
				ModelAnnouncement announcement = new ModelAnnouncement();
				int messageidindex = cursor.getColumnIndex("messageid");
				int houstidindex = cursor.getColumnIndex("hostid");
				int idindex = cursor.getColumnIndex("id");
				int typeindex = cursor.getColumnIndex("type");
				int conditionindex = cursor.getColumnIndex("condition");
				int usernameindex = cursor.getColumnIndex("username");
				int sourceindex=cursor.getColumnIndex("source");
				int titleindex=cursor.getColumnIndex("title");
				int contentindex=cursor.getColumnIndex("content");
				int titlepicindex=cursor.getColumnIndex("titlepic");
				int publishtimeindex=cursor.getColumnIndex("publishtime");
				int timeidindex=cursor.getColumnIndex("time");
				int messageid = cursor.getInt(messageidindex);
				String hostid = cursor.getString(houstidindex);
				String iid = cursor.getString(idindex);
				String type = cursor.getString(typeindex);
				int condition = cursor.getInt(conditionindex);
				String username =cursor.getString(usernameindex);
				String source = cursor.getString(sourceindex);
				String title = cursor.getString(titleindex);
				String content = cursor.getString(contentindex);
				String titlepic = cursor.getString(titlepicindex);
				String publishtime = cursor.getString(publishtimeindex);
				String time = cursor.getString(timeidindex);
				
				announcement.setMessageid(messageid);
				announcement.setHostId(hostid);
				announcement.setId(iid);
				announcement.setType(type);
				announcement.setCondition(condition);
				announcement.setCreaterUserName(username);
				announcement.setFrom(source);
				announcement.setTitle(title);
				announcement.setContent(content);
				announcement.setTitlePic(titlepic);
				announcement.setPublishTime(publishtime);
				announcement.setTime(time);
				persons.add(announcement);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

	/**
	 * Overwrites all eleven written columns of each row matching the model's hostid and id. The
	 * last two bound values repeat getHostId and getId for the where clause, so hostid and id are
	 * rewritten with the values they already had. When no row matches, nothing is changed and
	 * nothing is inserted.
	 */
	public void update(ModelAnnouncement modelAnnoun) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update " + "announ"
					+ " set hostid=? ,id=? ,type=? ,condition=? ,username=? ,source=? ,title=? ,content=? ,titlepic=? ,publishtime=? ,time=? where hostid=? and id=?",
					new Object[] { modelAnnoun.getHostId(), modelAnnoun.getId(),
							modelAnnoun.getType(),modelAnnoun.getCondition(),
							modelAnnoun.getCreaterUserName(),modelAnnoun.getFrom(),
							modelAnnoun.getTitle(),modelAnnoun.getContent(),
							modelAnnoun.getTitlePic(),modelAnnoun.getPublishTime(),
							modelAnnoun.getTime(),modelAnnoun.getHostId(),modelAnnoun.getId() });
			db.close();
		}
	}
	/**
	 * Removes only this host's rows whose type equals the given value.
	 */
	public void deleteType(String hostId,int type) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Here type arrives as an int, while findType receives it as a String. Both are passed
			// as statement parameters.
			db.execSQL("delete from " + "announ" + " where hostid =? and type=? ",new Object[] { hostId, type });
			db.close();
		}
	}
	
	/**
	 * Deletes every announ row for all hosts and types, unlike deleteType, which is limited to one
	 * host and one type.
	 */
	public void truncate() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from " + "announ");
			db.close();
		}
	}

}
