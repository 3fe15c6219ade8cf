// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Succeeds when the token is the one the server registered for the account (NimStore.registerAccount). */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
