/*
 * Mutable row model for a menu: int title and image ids, an int menu type and a dot flag, all 0 or
 * false until set.
 */
package com.ellelor.findme.model;

public class MineMenuItem {

    private int titleId;
    private int imgId;
    private int menuType;
    private boolean showDot;

    public int getImgId() {
        return imgId;
    }

    public int getMenuType() {
        return menuType;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    /**
     * Only stores the flag; nothing here redraws a view when it changes.
     */
    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }
}
