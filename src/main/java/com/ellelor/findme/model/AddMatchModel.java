/*
 * Plain holder of two ints, a pair status and a remaining love count, both 0 until set through the
 * setters.
 */
package com.ellelor.findme.model;

public class AddMatchModel {

    private int pairStatus;
    private int restLoveCount;

    public int getPairStatus() {
        return pairStatus;
    }

    public int getRestLoveCount() {
        return restLoveCount;
    }

    public void setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
    }

    public void setRestLoveCount(int restLoveCount) {
        this.restLoveCount = restLoveCount;
    }
}
