/*
 * Holds a user's tags as one string, semicolon-separated per its field comment, plus the user id.
 * The class keeps the tags as a single string and does no splitting.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

////////////////////////////////////////////////
//
// 用户标签对象
//
////////////////////////////////////////////////
public class ModelTag {
	// 标签（; 分隔）
	@Expose
	private String Title;
	@Expose
	private int UserId;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

}
