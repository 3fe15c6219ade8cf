// Stand-in for the com.ellelor.social library's SharePlatform: the share and sign-in platforms.
package com.ellelor.social;

public enum SharePlatform {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信"), QQ("QQ"), QZONE("QQ"), SINA_WB("微博");

    /** the app a phone needs for this platform */
    final String appName;

    SharePlatform(String appName) {
        this.appName = appName;
    }
}
