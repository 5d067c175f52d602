/*
 * Member profile record for Gson and Java serialization: account, nickname, avatar URL, sex,
 * birthday, password, friend-request and nearby-display flags, online state, remark, VOIP
 * credentials and mobile number. Every instance field carries @Expose, and each accessor reads or
 * writes one field with no checks or conversion.
 */
package com.example.filmmessager.logic.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

////////////////////////////////////////////////
//
// 用户信息表对象
//
////////////////////////////////////////////////
public class ModelMember implements Serializable {

	/**
	 * Static, so Gson never writes it; it only versions Java serialization.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private int Id;
	/**
	 * Times and the birthday are kept as strings; nothing here parses or checks their format.
	 */
	@Expose
	private String UpTime;
	// 排序号
	@Expose
	private int SortId;
	// 用户账号
	@Expose
	private String UserName;
	// 昵称
	@Expose
	private String NickName;
	// 用户头像URL
	@Expose
	private String HeadImageUrl;
	// 性别
	@Expose
	private int Sex;
	// 生日
	@Expose
	private String birthday;
	// 用户密码
	@Expose
	private String UserPwd;
	// 是否允许添加我为好友
	@Expose
	private boolean AlowAddFriend;
	// 对男性
	@Expose
	private boolean AlowManFriend;
	// 对女性
	@Expose
	private boolean AlowWoManFriend;
	// 任何人都允许添加为好友
	@Expose
	private boolean AlowAnyOneAddFriend;
	// 被动用户附近的人是否显示用户信息
	@Expose
	private boolean NearIsShowInfo;
	// 在附近的人列表中，用距离显示人
	@Expose
	private boolean ShowStyleByDistance;
	// 在附近的人列表中，用时间显示人
	@Expose
	private boolean ShowStyleByTime;
	// 状态
	@Expose
	private int IsAlow;
	// 是否在线
	@Expose
	private int IsOnline;
	// 备注
	@Expose
	private String BZ;
	// 注册到VOIP的号码
	@Expose
	private String VOIP_ID;
	/**
	 * Gson's default naming uses the field name as the JSON key, so these lower-case fields map to
	 * lower-case keys while the capitalised ones above map to keys such as UserName.
	 */
	@Expose
	private String voip_pwd;
	@Expose
	private String sub_voip_id;
	@Expose
	private String sub_voip_pwd;
	/**
	 * Stored as a string, so leading zeros and symbols survive as given.
	 */
	@Expose
	private String mobile;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getUpTime() {
		return UpTime;
	}

	public void setUpTime(String upTime) {
		UpTime = upTime;
	}

	public int getSortId() {
		return SortId;
	}

	public void setSortId(int sortId) {
		SortId = sortId;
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

	/**
	 * Sex is a raw int; this class gives no meaning to its values.
	 */
	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Returns the password string exactly as it was set or deserialized.
	 */
	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}

	/**
	 * The four Alow flags and the two ShowStyle flags are independent fields; nothing here keeps
	 * them consistent, so ShowStyleByDistance and ShowStyleByTime can both be true.
	 */
	public boolean isAlowAddFriend() {
		return AlowAddFriend;
	}

	public void setAlowAddFriend(boolean alowAddFriend) {
		AlowAddFriend = alowAddFriend;
	}

	public boolean isAlowManFriend() {
		return AlowManFriend;
	}

	public void setAlowManFriend(boolean alowManFriend) {
		AlowManFriend = alowManFriend;
	}

	public boolean isAlowWoManFriend() {
		return AlowWoManFriend;
	}

	public void setAlowWoManFriend(boolean alowWoManFriend) {
		AlowWoManFriend = alowWoManFriend;
	}

	public boolean isAlowAnyOneAddFriend() {
		return AlowAnyOneAddFriend;
	}

	public void setAlowAnyOneAddFriend(boolean alowAnyOneAddFriend) {
		AlowAnyOneAddFriend = alowAnyOneAddFriend;
	}

	public boolean isNearIsShowInfo() {
		return NearIsShowInfo;
	}

	public void setNearIsShowInfo(boolean nearIsShowInfo) {
		NearIsShowInfo = nearIsShowInfo;
	}

	public boolean isShowStyleByDistance() {
		return ShowStyleByDistance;
	}

	public void setShowStyleByDistance(boolean showStyleByDistance) {
		ShowStyleByDistance = showStyleByDistance;
	}

	public boolean isShowStyleByTime() {
		return ShowStyleByTime;
	}

	public void setShowStyleByTime(boolean showStyleByTime) {
		ShowStyleByTime = showStyleByTime;
	}

	/**
	 * IsAlow and IsOnline are ints, not booleans, so this class does not limit them to 0 and 1.
	 */
	public int getIsAlow() {
		return IsAlow;
	}

	public void setIsAlow(int isAlow) {
		IsAlow = isAlow;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(int isOnline) {
		IsOnline = isOnline;
	}

	public String getBZ() {
		return BZ;
	}

	public void setBZ(String bZ) {
		BZ = bZ;
	}

	/**
	 * Accessor names copy the field spelling, underscores included, as in getVOIP_ID and
	 * getSub_voip_id.
	 */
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
}
