/*
 * Shared post record with the author's account, nickname and avatar, a title, content, pictures,
 * upload time and user ID, a visibility level, a comment count and the comment list. Fields with
 * @Expose travel through Gson, while isFaved carries no annotation and is dropped by a Gson
 * instance that requires it.
 */
package com.example.filmmessager.logic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

//////////////////////////////////////////////////////
//
// 分享对象
//
////////////////////////////////////////////////////////

public class ModelShared implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java serialization derives one from the class shape and
	 * changing the fields changes it.
	 */
	@Expose
	private int Id;
	// 用户账号
	@Expose
	private String UserName;
	// 用户呢称
	@Expose
	private String NickName;
	// 用户头像URL
	@Expose
	private String HeadImageUrl;
	// 排序号
	@Expose
	private int SortId;
	// 标题
	@Expose
	private String Title;
	// 内容
	@Expose
	private String Content;
	// 图片
	@Expose
	private String Pictures;
	// 上传时间
	@Expose
	private String UpTime;
	// 上传用户
	@Expose
	private int UserId;
	// 1 任何人可见; 2 我的好友可见;3 我有权限的好友可见
	@Expose
	private int Power;
	/**
	 * The count is a separate field; no code keeps it equal to the size of listfilmuserdiscus, so
	 * a page may carry fewer comments than num.
	 */
	@Expose
	private int num;// 评论总数
	// 评论集合
	@Expose
	private List<ModelSharedComment> listfilmuserdiscus;
	private boolean isFaved;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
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

	public String getHeadImageUrl() {
		return HeadImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		HeadImageUrl = headImageUrl;
	}

	public int getSortId() {
		return SortId;
	}

	public void setSortId(int sortId) {
		SortId = sortId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getPictures() {
		return Pictures;
	}

	public void setPictures(String pictures) {
		Pictures = pictures;
	}

	public String getUpTime() {
		return UpTime;
	}

	public void setUpTime(String upTime) {
		UpTime = upTime;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	/**
	 * Returns the stored code as is; values outside 1 to 3 are kept unchanged.
	 */
	public int getPower() {
		return Power;
	}

	public void setPower(int power) {
		Power = power;
	}

	/**
	 * Returns the list itself rather than a copy, and null when no comments were set.
	 */
	public List<ModelSharedComment> getListfilmuserdiscus() {
		return listfilmuserdiscus;
	}

	public void setListfilmuserdiscus(
			List<ModelSharedComment> listfilmuserdiscus) {
		this.listfilmuserdiscus = listfilmuserdiscus;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isFaved() {
		return isFaved;
	}

	public void setFaved(boolean isFaved) {
		this.isFaved = isFaved;
	}

}
