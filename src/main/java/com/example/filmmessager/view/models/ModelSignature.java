/*
 * Pairs a user's status text with the user id, both marked @Expose. The id has a setter but no
 * getter, so it is written here but not read back.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

////////////////////////////////////////////////
//
// 用户动态（签名）对象
//
////////////////////////////////////////////////
public class ModelSignature {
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
