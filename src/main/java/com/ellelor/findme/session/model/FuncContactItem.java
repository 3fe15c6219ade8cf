/*
 * A FUNC-type contact item that records its function kind; the kind can be changed after
 * construction.
 */
package com.ellelor.findme.session.model;

public class FuncContactItem extends BaseContactItem {

    private int funcType;

    public FuncContactItem(int type) {
        super(ContactItemTypes.FUNC);
        this.funcType = type;
    }

    public int getFuncType() {
        return funcType;
    }

    public void setFuncType(int type) {
        funcType = type;
    }
}
