/*
 * Request model for updating a user's profile and settings, sent through Gson with each exposed
 * field as a key. Every field is a String, including the b- and i-prefixed flags and numbers, so
 * the caller chooses their text form; NearByModel holds the same settings as booleans and ints.
 * All fields are public and also have getters and setters.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

public class ModelUserUpdate {
	@Expose
	public String UserName;
    /**
     * Setting flags carried as text; the exact text the server accepts is decided by the caller,
     * not checked here.
     */
    @Expose
    public String bShowStyleByDistance;
    @Expose
    public String bShowStyleByTime;
    @Expose
    public String bNearIsShowInfo; 
    @Expose
    public String bAlowManFriend;
    @Expose
    public String bAlowWoManFriend;
    @Expose
    public String bAlowAnyOneAddFriend;
    @Expose
    public String bAlowAddFriend;
    /**
     * Numeric values are also strings here, so any conversion from the int fields in NearByModel
     * happens in the caller.
     */
    @Expose
    public String iIsAlow;
    @Expose
    public String iIsOnline;
    @Expose
    public String iSex;
    @Expose
    public String BZ;
    @Expose
    public String mobile;
    @Expose
    public String NickName;
    @Expose
    public String birthday;
    @Expose
    public String iSortId;
    /**
     * The four voip fields travel together with the profile data in the same request body.
     */
    @Expose
    public String VOIP_ID;
    @Expose
    public String voip_pwd;
    @Expose
    public String sub_voip_id;
    @Expose
    public String sub_voip_pwd;
    /**
     * The password is sent in the same body as the profile fields whenever it is set.
     */
    @Expose
    public String UserPwd;

	/**
	 * The accessor names keep the lowercase prefix of each field, as in getiIsAlow and
	 * getbAlowAddFriend.
	 */
	public String getiIsAlow() {
		return iIsAlow;
	}

	public void setiIsAlow(String iIsAlow) {
		this.iIsAlow = iIsAlow;
	}

	public String getbAlowAddFriend() {
		return bAlowAddFriend;
	}

	public void setbAlowAddFriend(String bAlowAddFriend) {
		this.bAlowAddFriend = bAlowAddFriend;
	}

	public String getbAlowAnyOneAddFriend() {
		return bAlowAnyOneAddFriend;
	}

	public void setbAlowAnyOneAddFriend(String bAlowAnyOneAddFriend) {
		this.bAlowAnyOneAddFriend = bAlowAnyOneAddFriend;
	}

	public String getbAlowManFriend() {
		return bAlowManFriend;
	}

	public void setbAlowManFriend(String bAlowManFriend) {
		this.bAlowManFriend = bAlowManFriend;
	}

	public String getbAlowWoManFriend() {
		return bAlowWoManFriend;
	}

	public void setbAlowWoManFriend(String bAlowWoManFriend) {
		this.bAlowWoManFriend = bAlowWoManFriend;
	}

	public String getbNearIsShowInfo() {
		return bNearIsShowInfo;
	}

	public void setbNearIsShowInfo(String bNearIsShowInfo) {
		this.bNearIsShowInfo = bNearIsShowInfo;
	}

	public String getbShowStyleByDistance() {
		return bShowStyleByDistance;
	}

	public void setbShowStyleByDistance(String bShowStyleByDistance) {
		this.bShowStyleByDistance = bShowStyleByDistance;
	}

	public String getbShowStyleByTime() {
		return bShowStyleByTime;
	}

	public void setbShowStyleByTime(String bShowStyleByTime) {
		this.bShowStyleByTime = bShowStyleByTime;
	}

	public String getiIsOnline() {
		return iIsOnline;
	}

	public void setiIsOnline(String iIsOnline) {
		this.iIsOnline = iIsOnline;
	}

	public String getiSex() {
		return iSex;
	}

	public void setiSex(String iSex) {
		this.iSex = iSex;
	}

	public String getBZ() {
		return BZ;
	}

	public void setBZ(String bZ) {
		BZ = bZ;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getiSortId() {
		return iSortId;
	}

	public void setiSortId(String iSortId) {
		this.iSortId = iSortId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getVOIP_ID() {
		return VOIP_ID;
	}

	public void setVOIP_ID(String vOIP_ID) {
		VOIP_ID = vOIP_ID;
	}

	public String getVoip_pwd() {
		return voip_pwd;
	}

	public void setVoip_pwd(String voip_pwd) {
		this.voip_pwd = voip_pwd;
	}

	public String getSub_voip_id() {
		return sub_voip_id;
	}

	public void setSub_voip_id(String sub_voip_id) {
		this.sub_voip_id = sub_voip_id;
	}

	public String getSub_voip_pwd() {
		return sub_voip_pwd;
	}

	public void setSub_voip_pwd(String sub_voip_pwd) {
		this.sub_voip_pwd = sub_voip_pwd;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
