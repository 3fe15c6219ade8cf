// Stand-in for the NetEase NIM UIKit (not served here): the error of a refused gift: the server's state code and message.
package com.netease.nim.uikit.session.present;

public class PresentException extends Throwable {
    private final int code;

    public PresentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
