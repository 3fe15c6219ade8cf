// Stand-in for the NetEase NIM UIKit (not served here): a gift of the catalogue (fastjson bean; equal by id).
package com.netease.nim.uikit.model;

import java.io.Serializable;

public class Present implements Serializable {
    private int id;
    private String name;
    private String icon;
    private String effect;
    private int price;
    private int presentNum;
    private boolean loading;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The picture's URL. */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The URL of the zip of the effect's frames. */
    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public void setPresentNum(int presentNum) {
        this.presentNum = presentNum;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Present && ((Present) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Present{id=" + id + ", name=" + name + "}";
    }
}
