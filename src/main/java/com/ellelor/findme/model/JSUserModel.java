/*
 * Holds one user's id, nickname, avatar, gender and authorization as strings, all filled in a
 * single constructor call.
 */
package com.ellelor.findme.model;

public class JSUserModel {

    private String userId;
    private String nickname;
    private String avatar;
    private String gender;
    private String authorization;

    /**
     * Arguments are stored as given with no null or format checks, so any of the five getters may
     * return null.
     */
    public JSUserModel(String userId, String nickname, String avatar, String gender, String authorization) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
        this.authorization = authorization;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Each setter replaces one field in place; equals is not overridden, so two instances with the
     * same userId are still unequal.
     */
    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
