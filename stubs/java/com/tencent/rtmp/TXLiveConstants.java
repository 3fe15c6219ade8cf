// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLiveConstants: the player event codes in use.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_END = 2006;
}
