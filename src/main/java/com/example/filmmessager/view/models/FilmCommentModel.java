/*
 * A user's comment on a film, with time, points, level and rating, all marked @Expose. FilmId,
 * UserId, Points and Level can only be set, while name, text, time and mRating also have getters.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

////////////////////////////////////////////////
//
// 电影评论对象
//
////////////////////////////////////////////////
public class FilmCommentModel {
	@Expose
	private int FilmId;
	@Expose
	private int UserId;
	@Expose
	private String UserName;
	// 评论内容
	@Expose
	private String Title;
	@Expose
	private String UpTime;
	@Expose
	private int Points;
	@Expose
	private String Level;
	/**
	 * Under Gson's default naming the JSON key is the field name, so this one is "mRating" while
	 * the others start upper case.
	 */
	@Expose
	private float mRating;

	public void setFilmId(int filmId) {
		FilmId = filmId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getUpTime() {
		return UpTime;
	}

	public void setUpTime(String upTime) {
		UpTime = upTime;
	}

	public void setPoints(int points) {
		Points = points;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public float getmRating() {
		return mRating;
	}

	public void setmRating(float mRating) {
		this.mRating = mRating;
	}

}
