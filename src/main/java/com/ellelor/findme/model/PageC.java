package com.ellelor.findme.model;

import java.util.List;

/**
 * One page of a list, with the total count of items on the server.
 */
public class PageC<T> {

    private List<T> list;
    private int pageSize;
    private int count;

    public List<T> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCount() {
        return count;
    }
}
