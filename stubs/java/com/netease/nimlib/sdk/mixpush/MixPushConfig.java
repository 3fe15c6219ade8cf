// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.mixpush;

/** Vendor push keys; a phone here has no vendor push service, so they are only kept. */
public class MixPushConfig {
    public String hwCertificateName;
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
}
