// Stand-in for the com.ellelor.social library's SocialConfig: the app keys of the share, sign-in
// and pay platforms (QQ, WeChat, Weibo). Kept for the stand-in services; no platform is reached.
package com.ellelor.social;

public class SocialConfig {
    private static String keyPairId;
    private static String keyPairSecret;
    private static String key;
    private static String secondaryKey;

    public static void setKeyPair(String id, String secret) {
        keyPairId = id;
        keyPairSecret = secret;
    }

    public static void setKey(String value) {
        key = value;
    }

    public static void setSecondaryKey(String value) {
        secondaryKey = value;
    }
}
