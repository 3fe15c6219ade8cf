/*
 * Holder of one sign string, which stays null until setAliPaySign is called.
 */
package com.ellelor.findme.model;

public class AliPaySign {
    private String aliPaySign;

    public String getAliPaySign() {
        return aliPaySign;
    }

    public void setAliPaySign(String aliPaySign) {
        this.aliPaySign = aliPaySign;
    }
}
