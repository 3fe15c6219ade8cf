/*
 * Holds a small user record, made of the id, nickname, VIP type and avatar, as one row of the Room
 * table basic_user. Room reads and fills each column through the plain getters and setters.
 */
package com.ellelor.findme.repo.database.enrty;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "basic_user")
public class BasicUser {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "userId")
    private String userId = "";
    @ColumnInfo(name = "nickname")
    private String nickname;
    @ColumnInfo(name = "vipType")
    private int vipType;
    @ColumnInfo(name = "avatar")
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    public int getVipType() {
        return vipType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
