/*
 * A friend-request notice: the logged-in user and the requester, a type code, a status held in
 * friends, a name, an image value and a relationship id. Every id except messageid is kept as a
 * string. messageid is an int that can be set but has no getter here.
 */
package com.example.filmmessager.logic.model;

////////////////////////////////////////////////
//
// 好友请求通知对象（本地 friends 表）
//
////////////////////////////////////////////////
public class ModelNotify {
	private int messageid;
	// 当前登录用户编号
	private String hostid;
	// 请求人编号
	private String personid;
	// 1 好友请求
	private String type;
	// 1 待处理; 2 已同意
	private String friends;
	private String name;
	// 请求人头像
	private String describe;
	// 好友关系编号
	private String changeid;

	public void setMessageid(int messageid) {
		this.messageid = messageid;
	}

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the status as text such as "1" or "2", not as a number, so compare it with equals
	 * rather than ==.
	 */
	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getChangeid() {
		return changeid;
	}

	public void setChangeid(String changeid) {
		this.changeid = changeid;
	}

}
