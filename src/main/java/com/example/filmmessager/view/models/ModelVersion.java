/*
 * Describes one published app version, filled from and written as JSON by Gson. All seven fields
 * carry @Expose, so even a Gson instance that requires the annotation maps every field, with the
 * field names as keys.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

public class ModelVersion {
    @Expose
    private int Id;  // 主键
    @Expose
    private String TitleNo; // 附加编号
    @Expose
    private String Title; // 标题
    /**
     * Kept as the raw string from the JSON, so any date parsing is up to the caller.
     */
    @Expose
    private String UpTime; // 发布时间 
    /**
     * Stored as received; nothing here checks the format.
     */
    @Expose
    private String LinkUrl; // 链接
    /**
     * Zero when the JSON has no UserId, since a missing int field stays at its default.
     */
    @Expose
    private int UserId; // 操作用户id
    @Expose
    private String UserName; // 操作用户名

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getTitleNo() {
		return TitleNo;
	}

	public void setTitleNo(String titleNo) {
		TitleNo = titleNo;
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

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	public int getUserId() {
		return UserId;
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

}
