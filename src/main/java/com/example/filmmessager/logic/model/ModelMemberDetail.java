/*
 * Extends the member profile with a location string, lists of shared posts, signatures and tags,
 * and a pictures string. These added fields lack @Expose, so a Gson instance that requires the
 * annotation keeps the inherited member fields but drops them.
 */
package com.example.filmmessager.logic.model;

import com.example.filmmessager.view.models.ModelSignature;
import com.example.filmmessager.view.models.ModelTag;

import java.util.List;

/**
 * 会员详细信息
 */
public class ModelMemberDetail extends ModelMember {
	// 当前位置
	private String location;
	// 发表的心情
	private List<ModelShared> listfeeling;
	// 签名
	private List<ModelSignature> listsignature;
	// 标签
	private List<ModelTag> listtag;
	// 相片
	private String pictures;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Returns the list itself rather than a copy, so changes made by the caller show in this
	 * object; it stays null until set.
	 */
	public List<ModelShared> getListfeeling() {
		return listfeeling;
	}

	public void setListfeeling(List<ModelShared> listfeeling) {
		this.listfeeling = listfeeling;
	}

	public List<ModelSignature> getListsignature() {
		return listsignature;
	}

	public void setListsignature(List<ModelSignature> listsignature) {
		this.listsignature = listsignature;
	}

	public List<ModelTag> getListtag() {
		return listtag;
	}

	public void setListtag(List<ModelTag> listtag) {
		this.listtag = listtag;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}
}
