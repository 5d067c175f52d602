package com.example.filmmessager.logic.model;

import java.util.Date;

////////////////////////////////////////////////
//
// 本地收藏对象（collect 表）
//
////////////////////////////////////////////////
public class ModelCollect {
	private int collectId;
	private int userId;
	private String collectHostIcon;
	private String collectHostNickName;
	private Date collectDate;
	private int collectType;
	private String collectTag;
	private String collectContent;

	public int getCollectId() {
		return collectId;
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCollectHostIcon() {
		return collectHostIcon;
	}

	public void setCollectHostIcon(String collectHostIcon) {
		this.collectHostIcon = collectHostIcon;
	}

	public String getCollectHostNickName() {
		return collectHostNickName;
	}

	public void setCollectHostNickName(String collectHostNickName) {
		this.collectHostNickName = collectHostNickName;
	}

	public Date getCollectDate() {
		return collectDate;
	}

	public void setCollectDate(Date collectDate) {
		this.collectDate = collectDate;
	}

	public int getCollectType() {
		return collectType;
	}

	public void setCollectType(int collectType) {
		this.collectType = collectType;
	}

	public String getCollectTag() {
		return collectTag;
	}

	public void setCollectTag(String collectTag) {
		this.collectTag = collectTag;
	}

	public String getCollectContent() {
		return collectContent;
	}

	public void setCollectContent(String collectContent) {
		this.collectContent = collectContent;
	}

}
