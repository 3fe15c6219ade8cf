/*
 * Serializable record with id, creation time and content strings, int state, flower count and
 * expireIn values, and a BasicUser.
 */
package com.ellelor.findme.model;

import com.ellelor.findme.repo.database.enrty.BasicUser;

import java.io.Serializable;

public class ProfessItem implements Serializable {

    private String id;
    /**
     * Kept as a string, so no parsing or time-zone handling happens here.
     */
    private String createTime;
    private String content;
    private int state;
    private int flowerCount;
    /**
     * Java serialization writes this reference too, so it succeeds only if BasicUser is itself
     * serializable; otherwise NotSerializableException is thrown.
     */
    private BasicUser user;
    private int expireIn;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public BasicUser getUser() {
        return user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUser(BasicUser user) {
        this.user = user;
    }
}
