package com.example.filmmessager.logic.model;

import com.example.filmmessager.common.ConstValues;

////////////////////////////////////////////////
//
// 聊天记录对象（本地 chatRecord 表）
//
////////////////////////////////////////////////
public class ModelChatMsg {
	private String hostid;
	private String recieveid;
	// 我的头像
	private String imgurl;
	// 对方头像
	private String imgurlfriends;
	private String time;
	private String content;
	// 是否收到的消息
	private boolean comMsg;
	private ConstValues.Chat_MsgType type;
	private String remark;
	private String remark2;

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getRecieveid() {
		return recieveid;
	}

	public void setRecieveid(String recieveid) {
		this.recieveid = recieveid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurlfriends() {
		return imgurlfriends;
	}

	public void setImgurlfriends(String imgurlfriends) {
		this.imgurlfriends = imgurlfriends;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isComMsg() {
		return comMsg;
	}

	public void setComMsg(boolean comMsg) {
		this.comMsg = comMsg;
	}

	public ConstValues.Chat_MsgType getType() {
		return type;
	}

	public void setType(ConstValues.Chat_MsgType type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

}
