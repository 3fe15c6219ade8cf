/*
 * Lists the supported ways to log in, each with a fixed int code, and maps the three social types
 * to the platform constant used for authorization.
 */
package com.ellelor.findme.login;

import com.ellelor.social.SharePlatform;

public enum LoginType {
    ENUM_QQ(0), ENUM_WX(1), ENUM_WB(2),
    ENUM_PHONE(3), ENUM_REGISTER(4);

    /**
     * ThirdPartyAuth sends this code to the server as a string, e.g. ENUM_WX becomes "1".
     */
    private int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * ENUM_PHONE and ENUM_REGISTER match no branch and return null. Only the social types are
     * passed here, by ThirdPartyAuth.
     */
    public SharePlatform toSocialPlatform() {
        if (this.value == ENUM_WX.value) {
            return SharePlatform.WEIXIN;
        } else if (this.value == ENUM_QQ.value) {
            return SharePlatform.QQ;
        } else if (this.value == ENUM_WB.value) {
            return SharePlatform.SINA_WB;
        }

        return null;
    }
}
