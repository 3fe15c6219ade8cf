// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** The user, or null when the store does not know the account. */
    NimUserInfo getUserInfo(String account);

    /** The known users among the accounts. */
    List<NimUserInfo> getUserInfoList(List<String> accounts);

    /** The known users among the accounts, answered on the main looper. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
