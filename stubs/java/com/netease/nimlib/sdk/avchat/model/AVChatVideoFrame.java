// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.avchat.model;

/** A video frame. The stand-in has no camera and no video channel, so none is ever made. */
public class AVChatVideoFrame {
}
