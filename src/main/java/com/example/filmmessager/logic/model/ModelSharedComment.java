/*
 * Comment record on a shared post, holding the comment's IDs, favourite ID, author, content, time,
 * visibility level, pictures and the replied-to user. Only FavId, UserId, Content, Power, Pictures
 * and ReplyedUserId carry @Expose; the other fields stay empty when a Gson instance that requires
 * the annotation reads JSON.
 */
package com.example.filmmessager.logic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

////////////////////////////////////////////////////////////////
//
//评论对象
//
/////////////////////////////////////////////////////////////////////////

public class ModelSharedComment implements Serializable {
	private int Id;
	/**
	 * $Id is a legal Java identifier and, under default naming, maps to the JSON key $Id.
	 */
	private int $Id;
	// 收藏编号
	@Expose
	private int FavId;
	// 用户编号
	@Expose
	private int UserId;
	// 评论内容
	@Expose
	private String Content;
	// 评论时间
	private String UpTime;
	// 可以评论的人员
	@Expose
	private int Power;
	// 图片
	@Expose
	private String Pictures;
	// 用户账号
	private String UserName;
	private String NickName;
	// 评论用户
	@Expose
	private int ReplyedUserId;
	private String ReplyedUserName;
	private String ReplyedNickName;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getUpTime() {
		return UpTime;
	}

	public void setUpTime(String upTime) {
		UpTime = upTime;
	}

	/**
	 * Power is a raw int; this class gives no meaning to its values.
	 */
	public int getPower() {
		return Power;
	}

	public void setPower(int power) {
		Power = power;
	}

	public String getPictures() {
		return Pictures;
	}

	public void setPictures(String pictures) {
		Pictures = pictures;
	}

	/**
	 * The accessor keeps the dollar sign, giving get$Id and set$Id.
	 */
	public int get$Id() {
		return $Id;
	}

	public void set$Id(int $Id) {
		this.$Id = $Id;
	}

	public int getFavId() {
		return FavId;
	}

	public void setFavId(int favId) {
		FavId = favId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public int getReplyedUserId() {
		return ReplyedUserId;
	}

	public void setReplyedUserId(int replyedUserId) {
		ReplyedUserId = replyedUserId;
	}

	public String getReplyedUserName() {
		return ReplyedUserName;
	}

	public void setReplyedUserName(String replyedUserName) {
		ReplyedUserName = replyedUserName;
	}

	public String getReplyedNickName() {
		return ReplyedNickName;
	}

	public void setReplyedNickName(String replyedNickName) {
		ReplyedNickName = replyedNickName;
	}

}
