/*
 * Serializable description of one recharge option: id, title, description, price, value, free
 * amount, vip type and two int markers, isFirst and isRec. Every field starts at its default and
 * is filled through setters.
 */
package com.ellelor.findme.model;

import java.io.Serializable;

public class RechargeItem implements Serializable {

    private String description;
    private double freeNum;
    private int id;
    /**
     * Held as ints rather than booleans, so any int value is accepted here.
     */
    private int isFirst;
    private int isRec;
    /**
     * Price, value and freeNum are doubles and carry binary rounding, so amounts that look equal
     * may differ slightly after arithmetic.
     */
    private double price;
    private String title;
    private double value;
    private int vipType;

    public String getDescription() {
        return description;
    }

    public double getFreeNum() {
        return freeNum;
    }

    public int getId() {
        return id;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public int getIsRec() {
        return isRec;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public double getValue() {
        return value;
    }

    public int getVipType() {
        return vipType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFreeNum(double freeNum) {
        this.freeNum = freeNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public void setIsRec(int isRec) {
        this.isRec = isRec;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
