// Stand-in for the NetEase NIM UIKit (not served here): the answer SessionEventListener.onAVChatCheck hands back before a call starts.
package com.netease.nim.uikit.session;

public interface AVChatCheckCallback {
}
