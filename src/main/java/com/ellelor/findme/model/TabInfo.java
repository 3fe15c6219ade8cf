/*
 * Serializable settings of one tab: key, name, url, banner flag, format and page size. The
 * one-argument constructor also uses the name as the key, while the three-argument one leaves the
 * key null and the banner flag and format at 0.
 */
package com.ellelor.findme.model;

import java.io.Serializable;

public class TabInfo implements Serializable {

    private String tabKey;

    private String tabName;


    private String tabUrl;

    private int hasBanner; // [0:无轮播图;1:有轮播图]
    private int tabFormat;

    private int pageSize;  // 一页请求的数量


    /**
     * Leaves every field at its default, null strings and 0 ints, so they can be filled through
     * setters.
     */
    public TabInfo() {
    }

    public TabInfo(String tabName) {
        this.tabName = tabName;
        this.tabKey = tabName;
    }

    /**
     * Without a key, getTabKey returns null; call setTabKey if the key is needed.
     */
    public TabInfo(String tabName, String tabUrl, int pageSize) {
        this.tabName = tabName;
        this.tabUrl = tabUrl;
        this.pageSize = pageSize;
    }

    public int getHasBanner() {
        return hasBanner;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTabFormat() {
        return tabFormat;
    }

    public String getTabKey() {
        return tabKey;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabUrl() {
        return tabUrl;
    }

    public void setHasBanner(int hasBanner) {
        this.hasBanner = hasBanner;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTabFormat(int tabFormat) {
        this.tabFormat = tabFormat;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabUrl(String tabUrl) {
        this.tabUrl = tabUrl;
    }
}
