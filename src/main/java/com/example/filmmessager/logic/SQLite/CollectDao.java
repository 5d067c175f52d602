/*
 * Keeps each user's collected items in the SQLite table collect, converting ModelCollect objects
 * to rows and back. collectDate is written as DATE_FORMAT text so that sorting the text sorts by
 * time. find relies on this to page through one user's items latest first, ten per page. Each
 * method opens a database through MyDBOpenHelper and closes it before returning when it was open.
 * After insertion only collectTag can be changed, and rows are removed either one at a time by
 * collectId or all together.
 */
package com.example.filmmessager.logic.SQLite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.filmmessager.logic.model.ModelCollect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CollectDao {
	// collectDate 存为可按时间排序的文本
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private MyDBOpenHelper dbOpenHelper;

	/**
	 * Each DAO instance builds its own helper. Methods open and close databases through it per
	 * call.
	 */
	public CollectDao(Context context) {
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	/**
	 * collectId is not supplied here. collectDate is stored as DATE_FORMAT text, which sorts by
	 * time.
	 */
	public void Add(ModelCollect mModelCollect) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL(
					"insert into " + "collect"
							+ " (userId,collectHostIcon,collectHostNickName,collectDate,collectType,collectContent,collectTag) values (?,?,?,?,?,?,?)",
					new Object[] { mModelCollect.getUserId(),
							mModelCollect.getCollectHostIcon(),
							mModelCollect.getCollectHostNickName(),
							new SimpleDateFormat(DATE_FORMAT, Locale.US)
									.format(mModelCollect.getCollectDate()),
							mModelCollect.getCollectType(),
							mModelCollect.getCollectContent(),
							mModelCollect.getCollectTag() });
			db.close();
		}
	}
	/**
	 * page is 1-based: page 1 yields limit 0, 10 and page 3 yields limit 20, 10, which is rows 21
	 * to 30 in date order. The offset is written into the SQL text from the int; only userId is
	 * bound. A stored date that does not parse ends the call with ParseException.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<ModelCollect> find(String userId, int page)
			throws ParseException {
		List<ModelCollect> collect = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			collect = new ArrayList<ModelCollect>();
			// pages of 10 rows: limit offset, count
			Cursor cursor = db.rawQuery("select * from "
					+ "collect"
					+ " where userId=? order by collectDate desc limit "
					+ (page - 1) * 10 + " , " + 10,
					new String[] { userId });
			while (cursor.moveToNext()) {
				ModelCollect mModelCollect = new ModelCollect();
				int collectIdindex = cursor.getColumnIndex("collectId");
				int userIdindex = cursor.getColumnIndex("userId");
				int collectHostIconindex = cursor
						.getColumnIndex("collectHostIcon");
				int collectHostNickNameindex = cursor
						.getColumnIndex("collectHostNickName");
				int collectDateindex = cursor.getColumnIndex("collectDate");
				int collectTypeindex = cursor.getColumnIndex("collectType");
				int collectContentindex = cursor
						.getColumnIndex("collectContent");
				int dcollectTagindex = cursor.getColumnIndex("collectTag");

				// collectId and userId are read with getInt and stored as ints on the model.
				int collectId = cursor.getInt(collectIdindex);
				int userId_ = cursor.getInt(userIdindex);
				String collectHostIcon = cursor.getString(collectHostIconindex);
				String collectHostNickName = cursor
						.getString(collectHostNickNameindex);
				String collectDate = cursor.getString(collectDateindex);
				int collectType = cursor.getInt(collectTypeindex);
				String collectContent = cursor.getString(collectContentindex);
				String collectTag = cursor.getString(dcollectTagindex);

				// Locale.US keeps the digits ASCII whatever the device locale is.
				SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT, Locale.US);
				// Parses the full stored text back into a Date. The pattern must match the one Add
				// used to write it.
				Date d = sdf1.parse(collectDate);
				// Formatting to yyyy-MM-dd and parsing back drops the time of day. A stored value
				// ending in 14:35:10 comes back as midnight of the same day, so callers see only
				// the day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(d);
				Date day = sdf.parse(date);

				mModelCollect.setCollectId(collectId);
				mModelCollect.setUserId(userId_);
				mModelCollect.setCollectHostIcon(collectHostIcon);
				mModelCollect.setCollectHostNickName(collectHostNickName);
				mModelCollect.setCollectDate(day);
				mModelCollect.setCollectType(collectType);
				mModelCollect.setCollectContent(collectContent);
				mModelCollect.setCollectTag(collectTag);

				collect.add(mModelCollect);
			}
			cursor.close();
			db.close();
		}
		return collect;
	}

	/**
	 * Removes a single collected item selected by its collectId, whichever user it belongs to.
	 */
	public void delete(int collectId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from " + "collect" + " where collectId =?",
					new Object[] { collectId });
			db.close();
		}
	}

	/**
	 * Writes only collectTag. All other fields of the model are ignored, and getCollectId alone
	 * selects the row.
	 */
	public void update(ModelCollect mModelCollect) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update " + "collect"
					+ " set collectTag=? where collectId=?",
					new Object[] { mModelCollect.getCollectTag(),
							mModelCollect.getCollectId() });
			db.close();
		}
	}
	/**
	 * Empties the collect table for every user.
	 */
	public void truncate() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from " + "collect");
			db.close();
		}
	}
}
