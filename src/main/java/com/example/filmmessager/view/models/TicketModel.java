/*
 * A gifted cinema ticket between two users: sender id and name, receiver id, film, hall, seat,
 * pickup code, date, time, address and remark, with a Type status code. Every field except UpTime
 * carries @Expose, so a Gson instance requiring the annotation skips UpTime. UpTime and ToUserId
 * have setters only. Date and Time are separate strings, so a full showtime needs both.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

////////////////////////////////////////////////
//
// 赠送电影票对象
//
////////////////////////////////////////////////
public class TicketModel {
	@Expose
	private int Id;
	// 1 赠送; 3 已接受; 4 已退回
	@Expose
	private int Type;
	@Expose
	private int SendUserId;
	@Expose
	private String SendUserName;
	@Expose
	private int ToUserId;
	@Expose
	private String Title;
	// 影厅
	@Expose
	private String Hall;
	// 座位
	@Expose
	private String Seat;
	// 取票码
	@Expose
	private String NO;
	@Expose
	private String Movie;
	// yyyy-MM-dd
	@Expose
	private String Date;
	// HH:mm
	@Expose
	private String Time;
	@Expose
	private String Address;
	@Expose
	private String Remark;
	private String UpTime;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getSendUserId() {
		return SendUserId;
	}

	public void setSendUserId(int sendUserId) {
		SendUserId = sendUserId;
	}

	public String getSendUserName() {
		return SendUserName;
	}

	public void setSendUserName(String sendUserName) {
		SendUserName = sendUserName;
	}

	public void setToUserId(int toUserId) {
		ToUserId = toUserId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getHall() {
		return Hall;
	}

	public void setHall(String hall) {
		Hall = hall;
	}

	public String getSeat() {
		return Seat;
	}

	public void setSeat(String seat) {
		Seat = seat;
	}

	/**
	 * The pickup code is a string, so leading zeros and letters are kept as entered.
	 */
	public String getNO() {
		return NO;
	}

	public void setNO(String no) {
		NO = no;
	}

	public String getMovie() {
		return Movie;
	}

	public void setMovie(String movie) {
		Movie = movie;
	}

	/**
	 * Returns the text as stored in yyyy-MM-dd form, not a parsed date. Values in that form sort
	 * correctly as plain strings.
	 */
	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public void setUpTime(String upTime) {
		UpTime = upTime;
	}

}
