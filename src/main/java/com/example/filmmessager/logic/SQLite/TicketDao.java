/*
 * Saves tickets to the SQLite table tickets and reads them back as TicketModel objects, opening
 * and closing the database from its helper in each method. Add writes the model's date and time,
 * joined by a space, into the uptime column, and the moment of saving into the time column. The
 * readers then pass uptime to setTime and time to setUpTime, so a saved ticket reads back with its
 * time holding "date time" and its up-time holding the save moment. One query returns every row
 * whose type is 3; the other returns the first row for one ticket id.
 */
package com.example.filmmessager.logic.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.filmmessager.view.models.TicketModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketDao {

	private MyDBOpenHelper dbOpenHelper;

	public TicketDao(Context context) {
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	/**
	 * Thirteen values match the thirteen listed columns in order. For example, a model with date D
	 * and time T is stored with uptime "D T".
	 */
	public void Add(TicketModel mModelTicket) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 执行添加操作
			db.execSQL("insert into "
					+ "tickets"
					+ " (ticketid,type,senderid,sendername,title,hall,seat,no,movie,uptime,address,remark,time) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					// 注意前面是列名 需要在后面插入相对应的值
					new Object[] { mModelTicket.getId(),
							mModelTicket.getType(),
							mModelTicket.getSendUserId(),
							mModelTicket.getSendUserName(),
							mModelTicket.getTitle(),
							mModelTicket.getHall(), mModelTicket.getSeat(),
							mModelTicket.getNO(), mModelTicket.getMovie(),
							mModelTicket.getDate()+" "+mModelTicket.getTime(), mModelTicket.getAddress(),
							mModelTicket.getRemark(),
							new Date().toLocaleString() });
			db.close();
		}
	}

	/**
	 * Returns every ticket of type 3, an empty list when none exist, or null if the database is
	 * not open. The type is fixed in the SQL, so tickets of other types are never returned here.
	 */
	public List<TicketModel> queryAll() {
		List<TicketModel> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<TicketModel>();
			Cursor cursor = db.rawQuery("select * from "
					+ "tickets" + " where type=3", null);

			while (cursor.moveToNext()) {
				TicketModel mModelTicket = new TicketModel();
				// 注意不要越界
				int id_index = cursor.getColumnIndex("ticketid");
				int type_index = cursor.getColumnIndex("type");
				int senderid_index = cursor.getColumnIndex("senderid");
				int senderName_index = cursor.getColumnIndex("sendername");
				int title_index = cursor.getColumnIndex("title");
				int hall_index = cursor.getColumnIndex("hall");
				int seat_index = cursor.getColumnIndex("seat");
				int no_index = cursor.getColumnIndex("no");
				int movie_index = cursor.getColumnIndex("movie");
				int date_index = cursor.getColumnIndex("uptime");
				int address_index = cursor.getColumnIndex("address");
				int remark_index = cursor.getColumnIndex("remark");
				int time_index = cursor.getColumnIndex("time");

				int id = cursor.getInt(id_index);
				String type = cursor.getString(type_index);
				String senderid = cursor.getString(senderid_index);
				String senderName = cursor.getString(senderName_index);
				String title = cursor.getString(title_index);
				String hall = cursor.getString(hall_index);
				String seat = cursor.getString(seat_index);
				String no = cursor.getString(no_index);
				String movie = cursor.getString(movie_index);
				String date = cursor.getString(date_index);
				String address = cursor.getString(address_index);
				String remark = cursor.getString(remark_index);
				String time = cursor.getString(time_index);

				mModelTicket.setId(id);
				// type and senderid must hold integer text, or parseInt throws
				// NumberFormatException; a null type already fails at trim. type is trimmed so
				// surrounding spaces are tolerated, but senderid is not trimmed.
				mModelTicket.setType(Integer.parseInt(type.trim()));
				mModelTicket.setSendUserId(Integer.parseInt(senderid));
				mModelTicket.setSendUserName(senderName);
				mModelTicket.setTitle(title);
				mModelTicket.setHall(hall);
				mModelTicket.setSeat(seat);
				mModelTicket.setNO(no);
				mModelTicket.setMovie(movie);
				// The columns cross over: time, the save moment from Add, becomes the up-time, and
				// uptime, the joined date and time, becomes the time.
				mModelTicket.setUpTime(time);
				mModelTicket.setTime(date);
				mModelTicket.setAddress(address);
				mModelTicket.setRemark(remark);
				persons.add(mModelTicket);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}
	
	/**
	 * Looks up one ticket by its ticketid, passed as text to the placeholder. Returns a list with
	 * at most the first matching row, or null if the database is not open.
	 */
	public List<TicketModel> queryAll(String ticketid) {
		List<TicketModel> persons = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			persons = new ArrayList<TicketModel>();
			Cursor cursor = db.rawQuery("select * from "
					+ "tickets" + " where ticketid=?",
					new String[] { ticketid });
			// An if rather than a while, so duplicate ticket ids still yield only one model.
			if (cursor.moveToNext()) {
				TicketModel mModelTicket = new TicketModel();
				// 注意不要越界
				int id_index = cursor.getColumnIndex("ticketid");
				int type_index = cursor.getColumnIndex("type");
				int senderid_index = cursor.getColumnIndex("senderid");
				int senderName_index = cursor.getColumnIndex("sendername");
				int title_index = cursor.getColumnIndex("title");
				int hall_index = cursor.getColumnIndex("hall");
				int seat_index = cursor.getColumnIndex("seat");
				int no_index = cursor.getColumnIndex("no");
				int movie_index = cursor.getColumnIndex("movie");
				int date_index = cursor.getColumnIndex("uptime");
				int address_index = cursor.getColumnIndex("address");
				int remark_index = cursor.getColumnIndex("remark");
				int time_index = cursor.getColumnIndex("time");

				int id = cursor.getInt(id_index);
				String type = cursor.getString(type_index);
				String senderid = cursor.getString(senderid_index);
				String senderName = cursor.getString(senderName_index);
				String title = cursor.getString(title_index);
				String hall = cursor.getString(hall_index);
				String seat = cursor.getString(seat_index);
				String no = cursor.getString(no_index);
				String movie = cursor.getString(movie_index);
				String date = cursor.getString(date_index);
				String address = cursor.getString(address_index);
				String remark = cursor.getString(remark_index);
				String time = cursor.getString(time_index);

				mModelTicket.setId(id);
				mModelTicket.setType(Integer.parseInt(type.trim()));
				mModelTicket.setSendUserId(Integer.parseInt(senderid));
				mModelTicket.setSendUserName(senderName);
				mModelTicket.setTitle(title);
				mModelTicket.setHall(hall);
				mModelTicket.setSeat(seat);
				mModelTicket.setNO(no);
				mModelTicket.setMovie(movie);
				mModelTicket.setUpTime(time);
				mModelTicket.setTime(date);
				mModelTicket.setAddress(address);
				mModelTicket.setRemark(remark);
				persons.add(mModelTicket);
			}
			cursor.close();
			db.close();
		}
		return persons;
	}

}
