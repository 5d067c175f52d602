/*
 * One row of the nearby-people list, adding a user id, a "lat,lng" coordinate string and a
 * distance to what NearByModel holds, with plain getters and setters. Distance carries no @Expose,
 * so a Gson instance built to require that annotation neither writes nor reads it.
 */
package com.example.filmmessager.logic.model;

import com.example.filmmessager.view.models.NearByModel;
import com.google.gson.annotations.Expose;

////////////////////////////////////////////////
//
// 用户位置对象（附近的人列表的一行，Id 和 UpTime 继承自 NearByModel）
//
////////////////////////////////////////////////
public class ModelMemberPosition extends NearByModel {
	// 用户编号
	@Expose
	private int UserIds;
	// 坐标 "纬度,经度"
	@Expose
	private String Location;
	// 距离档位（米）
	private String Distance;

	public int getUserIds() {
		return UserIds;
	}

	public void setUserIds(int userIds) {
		UserIds = userIds;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

}
