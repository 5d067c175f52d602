/*
 * Holds one nearby user and that user's friend link, with profile data, privacy settings and the
 * latest signature. No field carries @Expose, so only a Gson instance that does not require the
 * annotation fills this model, and it maps keys to the exact field names, including the lower-case
 * newSignature. Unlike ModelUserUpdate, the settings are typed here: booleans for the Allow,
 * NearIsShowInfo and ShowStyle flags, and ints for Sex, IsAlow, IsOnline and SortId. Keys missing
 * from the JSON leave ints at 0, booleans at false and strings at null.
 */
package com.example.filmmessager.view.models;

/**
 * 附近用户信息结果
 */
public class NearByModel {
    private int Id;// int
    /**
     * The pair FilmUserId and AddUserId names both ends of one friend link, with AddUserName and
     * FilmUserName holding the matching names.
     */
    private int AddUserId;// int 添加好友 第二个
    private int FilmUserId;// int 第一个用户
    private String UpTime;// String 添加时间
    /**
     * Kept in the model for ordering but never compared or sorted here.
     */
    private int SortId;// int 排序
    private String FilmUserName;// String
    private String NickName;// String
    private String AddUserName;// String
    private String HeadImageUrl;// String
    /**
     * Stored as an int; the meaning of each value is not defined in this class.
     */
    private int Sex;// int
    /**
     * Kept as a plain String and returned as is by getUserPwd.
     */
    private String UserPwd;// String
    /**
     * Boolean getters use the is prefix, as in isAllowAddFriend, while the int and String fields
     * use get.
     */
    private boolean AllowAddFriend;// Boolean
    private boolean AllowManFriend;// Boolean
    private boolean AllowWomanFriend;// Boolean
    private boolean AllowAnyOneAddFriend;// Boolean
    private boolean NearIsShowInfo;// Boolean
    /**
     * ShowStyleByDistance and ShowStyleByTime are separate flags; nothing in this class stops both
     * from being true at once.
     */
    private boolean ShowStyleByDistance;// Boolean 距离
    private boolean ShowStyleByTime;// Boolean 时间
    private String BZ;// String 备注
    private String Tag;// String 标签
    /**
     * An int here, where the same setting is a String named iIsAlow in ModelUserUpdate.
     */
    private int IsAlow;// int 是否允许查看好友信息
    private int IsOnline;// int 是否在线
    /**
     * Mapped from a JSON key spelled newSignature exactly, unlike the capitalized names of the
     * other fields.
     */
    private String newSignature;// String 新的动态

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getAddUserId() {
        return AddUserId;
    }

    public void setAddUserId(int addUserId) {
        AddUserId = addUserId;
    }

    public int getFilmUserId() {
        return FilmUserId;
    }

    public void setFilmUserId(int filmUserId) {
        FilmUserId = filmUserId;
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

    public String getFilmUserName() {
        return FilmUserName;
    }

    public void setFilmUserName(String filmUserName) {
        FilmUserName = filmUserName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getAddUserName() {
        return AddUserName;
    }

    public void setAddUserName(String addUserName) {
        AddUserName = addUserName;
    }

    public String getHeadImageUrl() {
        return HeadImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        HeadImageUrl = headImageUrl;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getUserPwd() {
        return UserPwd;
    }

    public void setUserPwd(String userPwd) {
        UserPwd = userPwd;
    }

    public boolean isAllowAddFriend() {
        return AllowAddFriend;
    }

    public void setAllowAddFriend(boolean allowAddFriend) {
        AllowAddFriend = allowAddFriend;
    }

    public boolean isAllowManFriend() {
        return AllowManFriend;
    }

    public void setAllowManFriend(boolean allowManFriend) {
        AllowManFriend = allowManFriend;
    }

    public boolean isAllowWomanFriend() {
        return AllowWomanFriend;
    }

    public void setAllowWomanFriend(boolean allowWomanFriend) {
        AllowWomanFriend = allowWomanFriend;
    }

    public boolean isAllowAnyOneAddFriend() {
        return AllowAnyOneAddFriend;
    }

    public void setAllowAnyOneAddFriend(boolean allowAnyOneAddFriend) {
        AllowAnyOneAddFriend = allowAnyOneAddFriend;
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

    public String getNewSignature() {
        return newSignature;
    }

    public void setNewSignature(String newSignature) {
        this.newSignature = newSignature;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getBZ() {
        return BZ;
    }

    public void setBZ(String bZ) {
        BZ = bZ;
    }

}
