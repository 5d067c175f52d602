/*
 * Holds one chat entry: a member ID, a message type from ConstValues.Chat_MsgType, the content,
 * and the sender's name and avatar URL. The constructor sets all five fields and each can be
 * replaced later through its setter.
 */
package com.example.filmmessager.logic.model;

import com.example.filmmessager.common.ConstValues;

import java.io.Serializable;

/**
 * 聊天集合对象
 * 
 * 
 */
public class ChatModel implements Serializable {
	/**
	 * A fixed value of 1 keeps serialized instances readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int memberId;
	private ConstValues.Chat_MsgType type;
	private String content;
	private String name;
	private String headImgurl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Arguments are stored as given, with no null or empty checks.
	 */
	public ChatModel(int memberId, ConstValues.Chat_MsgType type, String content,
			String name, String headImgurl) {
		super();
		this.memberId = memberId;
		this.type = type;
		this.content = content;
		this.name = name;
		this.headImgurl = headImgurl;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public ConstValues.Chat_MsgType getType() {
		return type;
	}

	public void setType(ConstValues.Chat_MsgType type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeadImgurl() {
		return headImgurl;
	}

	public void setHeadImgurl(String headImgurl) {
		this.headImgurl = headImgurl;
	}

}
