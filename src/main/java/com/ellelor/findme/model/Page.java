package com.ellelor.findme.model;

import java.util.List;

/**
 * One page of a list: the items and the page size the server used. A page shorter than pageSize
 * is the last one.
 */
public class Page<T> {

    private List<T> list;
    private int pageSize;

    public List<T> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
