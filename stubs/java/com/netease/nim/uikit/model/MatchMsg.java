// Stand-in for the NetEase NIM UIKit (not served here): the matched user a match message shows (fastjson bean).
package com.netease.nim.uikit.model;

import java.io.Serializable;

public class MatchMsg implements Serializable {
    private String userId;
    private String nickname;
    private String avatar;
    private String description;
    private boolean male;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    @Override
    public String toString() {
        return "MatchMsg{userId=" + userId + ", nickname=" + nickname + "}";
    }
}
