/*
 * Holds one VIP tier as read from server data, with no setters. The tier's id and vipType sit
 * beside a list of VipList entries, and each entry has an icon, a title, a description and a
 * banner that describe one privilege of the tier.
 */
package com.ellelor.findme.model;

import java.util.List;

/**
 * One VIP tier: its item id, its price title and the privileges it gives.
 */
public class VipPrivilegeInfo {

    private int id;
    private String title;
    private int vipType;
    private List<VipList> vipPrivileges;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getVipType() {
        return vipType;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<VipList> getVipPrivileges() {
        return vipPrivileges;
    }

    public static class VipList {

        private String icon;
        private String title;
        private String description;
        private String banner;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getBanner() {
            return banner;
        }
    }
}
