/*
 * Copies the id and description of a RelatedInfo and adds a mutable highLight flag that the label
 * view holders read. The one-argument constructor leaves the flag false.
 */
package com.ellelor.findme.ui.uimodel;

import com.ellelor.findme.model.RelatedInfo;

public class EditLabel extends RelatedInfo {

    private boolean highLight;

    public EditLabel(RelatedInfo relatedInfo) {
        super(relatedInfo.getId(), relatedInfo.getDescription());
    }
    public EditLabel(RelatedInfo relatedInfo, boolean highLight) {
        super(relatedInfo.getId(), relatedInfo.getDescription());
        this.highLight = highLight;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }
}
