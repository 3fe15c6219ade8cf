// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Receives an event; observers are called on the main looper. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
