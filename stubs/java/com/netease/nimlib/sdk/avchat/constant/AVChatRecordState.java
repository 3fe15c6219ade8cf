// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.avchat.constant;

/** How a call ended, as its record in the chat tells. */
public enum AVChatRecordState {
    Success, Missed, Rejected, Canceled
}
