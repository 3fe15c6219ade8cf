// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Drops the request: its callback is not called and, for a login, nothing changes. */
    boolean abort();
}
