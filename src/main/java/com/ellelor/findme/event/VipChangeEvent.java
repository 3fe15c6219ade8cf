/*
 * Mutable message carrying a single int vip type, with no range check applied.
 */
package com.ellelor.findme.event;

public class VipChangeEvent {

    private int vipType;

    public VipChangeEvent(int vipType) {
        this.vipType = vipType;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
