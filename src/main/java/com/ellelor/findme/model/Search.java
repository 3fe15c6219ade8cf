/*
 * Pairs a search string with data of any type T; both can be replaced through setters, and neither
 * is checked for null.
 */
package com.ellelor.findme.model;

public class Search<T> {

    private String search;
    private T data;

    public Search(String search, T data) {
        this.search = search;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public String getSearch() {
        return search;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
