/*
 * Friend-link record between the adding user and the befriended user, with a friend flag, time,
 * sort number and remark. UpTime and SortId carry no @Expose, so a Gson instance that requires it
 * neither reads nor writes them.
 */
package com.example.filmmessager.logic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

///////////////////////////////////////////////////////
//
// 好友表对象
//
////////////////////////////////////////////////////////
public class ModelMemberRelationship implements Serializable {
	/**
	 * Versions Java serialization; getSerialversionuid below just returns this 1.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private int Id;
	// 添加人编号
	@Expose
	private int AddUserId;
	// 好友编号
	@Expose
	private int FilmUserId;
	// 是否添加
	@Expose
	private int IsFriend;
	// 添加时间
	private String UpTime;
	// 排序号
	private String SortId;
	// 备注
	@Expose
	private String Remark;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getAddUserId() {
		return AddUserId;
	}

	public void setAddUserId(int addUserId) {
		AddUserId = addUserId;
	}

	public int getFilmUserId() {
		return FilmUserId;
	}

	public void setFilmUserId(int filmUserId) {
		FilmUserId = filmUserId;
	}

	/**
	 * IsFriend is an int flag whose values this class does not restrict.
	 */
	public int getIsFriend() {
		return IsFriend;
	}

	public void setIsFriend(int isFriend) {
		IsFriend = isFriend;
	}

	public String getUpTime() {
		return UpTime;
	}

	public void setUpTime(String upTime) {
		UpTime = upTime;
	}

	/**
	 * SortId is a String here, unlike the int SortId in ModelMember, so JSON numbers and strings
	 * map differently between the two.
	 */
	public String getSortId() {
		return SortId;
	}

	public void setSortId(String sortId) {
		SortId = sortId;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

}
