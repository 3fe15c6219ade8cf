// Stand-in for the NetEase NIM UIKit (not served here): a gift sent or received (fastjson bean), with the sender's balance after it.
package com.netease.nim.uikit.model;

import java.io.Serializable;

public class PresentResult implements Serializable {
    private int presentId;
    private String name;
    private String icon;
    private String effect;
    private int price;
    private int presentNum;
    private double balance;

    public int getPresentId() {
        return presentId;
    }

    public void setPresentId(int presentId) {
        this.presentId = presentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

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

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public Present toPresent() {
        Present present = new Present();
        present.setId(presentId);
        present.setName(name);
        present.setIcon(icon);
        present.setEffect(effect);
        present.setPrice(price);
        present.setPresentNum(presentNum);
        return present;
    }
}
