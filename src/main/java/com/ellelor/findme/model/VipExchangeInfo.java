/*
 * Plain data holder for a user's voucher counts: two int counters and a user id, each set and read
 * only through its own getter and setter.
 */
package com.ellelor.findme.model;

/**
 * @Description: 会员券信息
 */
public class VipExchangeInfo {
    private int historyNum;
    private int remainNum;//剩余会员抵用券数量
    private String userId;//用户id

    public int getHistoryNum() {
        return historyNum;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setHistoryNum(int historyNum) {
        this.historyNum = historyNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
