// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
