/*
 * Holds two ids, a nickname, an avatar and a gender as strings. The fields are public, so they can
 * be set directly as well as through the setters.
 */
package com.ellelor.findme.model;

public class ThirdInfo {

    public String unionId;
    public String openId;
    public String nickName;//昵称
    public String avatar;//头像
    public String gender;//性别

    // unionId 与 openId 相同
    public ThirdInfo(String openId, String nickName, String avatar, String gender) {
        this(openId, openId, nickName, avatar, gender);
    }

    /**
     * Stores all five arguments as given with no null checks; the shorter constructor delegates
     * here.
     */
    public ThirdInfo(String unionId, String openId, String nickName, String avatar, String gender) {
        this.unionId = unionId;
        this.openId = openId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * After the four-argument constructor this returns the same string as getOpenId, until either
     * field is changed.
     */
    public String getUnionId() {
        return unionId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
