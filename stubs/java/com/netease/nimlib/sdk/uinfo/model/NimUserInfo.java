// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.uinfo.model;

/** A user the IM side knows: name and avatar as the app's server put them (NimStore.putUser). */
public interface NimUserInfo extends UserInfo {
}
