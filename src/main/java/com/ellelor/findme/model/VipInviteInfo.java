/*
 * Data holder for invite-reward information: a user's counters and id, two share strings, and a
 * list of per-type entries held in the nested InfoList class. It has no logic, and every field is
 * set and read through plain getters and setters.
 */
package com.ellelor.findme.model;

import java.util.List;

/**
 * @Description: 邀请有礼相关
 */
public class VipInviteInfo {
    private int historyNum;
    /**
     * Stays null until setInfoList is called; the setter stores the list passed in as given, so
     * later changes to that list show through getInfoList.
     */
    private List<InfoList> infoList;
    private int remainNum;
    private String shareBgImgUrl;
    private String shareUrl;
    private String userId;

    public int getHistoryNum() {
        return historyNum;
    }

    public List<InfoList> getInfoList() {
        return infoList;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public String getShareBgImgUrl() {
        return shareBgImgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setHistoryNum(int historyNum) {
        this.historyNum = historyNum;
    }

    public void setInfoList(List<InfoList> infoList) {
        this.infoList = infoList;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public void setShareBgImgUrl(String shareBgImgUrl) {
        this.shareBgImgUrl = shareBgImgUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * One entry of infoList, pairing two description strings with a count and an int vipType; like
     * the outer class, it only stores values.
     */
    public static class InfoList{
        private String desc;
        private int num;
        private String shareDesc;
        private int vipType;

        public String getDesc() {
            return desc;
        }

        public int getNum() {
            return num;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public int getVipType() {
            return vipType;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setShareDesc(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        public void setVipType(int vipType) {
            this.vipType = vipType;
        }
    }
}
