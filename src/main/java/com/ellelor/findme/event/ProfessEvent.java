/*
 * Mutable message that pairs an int state with a ProfessItem; no state constants are defined here,
 * so the value is whatever the caller passes.
 */
package com.ellelor.findme.event;

import com.ellelor.findme.model.ProfessItem;

public class ProfessEvent {

    private int state;
    private ProfessItem item;

    public ProfessEvent(int state, ProfessItem item) {
        this.state = state;
        this.item = item;
    }

    public ProfessItem getItem() {
        return item;
    }

    public int getState() {
        return state;
    }

    public void setItem(ProfessItem item) {
        this.item = item;
    }

    public void setState(int state) {
        this.state = state;
    }
}
