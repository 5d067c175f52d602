/*
 * Holds one like record on a circle post for Gson, whose JSON keys are the field names. UpTime has
 * no @Expose, so a Gson instance that requires that annotation neither reads nor writes it, while
 * the other five fields go both ways.
 */
package com.example.filmmessager.view.models;

import com.google.gson.annotations.Expose;

public class ModelFriendCircleLikes {
    @Expose
    private int Id; // 主键
    @Expose
    private int FavId; // 动态id
    @Expose
    private int num;
    @Expose
    private int UserId; // 用户id
    /**
     * Kept as text, not parsed into a date here.
     */
    private String  UpTime; // 插入时间
    @Expose
    private int iType;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getFavId() {
        return FavId;
    }

    public void setFavId(int favId) {
        FavId = favId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUpTime() {
        return UpTime;
    }

    public void setUpTime(String upTime) {
        UpTime = upTime;
    }

    public int getiType() {
        return iType;
    }

    public void setiType(int iType) {
        this.iType = iType;
    }

}
