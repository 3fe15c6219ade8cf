// Stand-in for Tencent LiteAV's com.tencent.ugc.TXVideoEditConstants: the editor's result and
// video-info types.
package com.tencent.ugc;

public class TXVideoEditConstants {

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    /** Size in pixels as stored (before rotation); duration in milliseconds. */
    public static class TXVideoInfo {
        public int width;
        public int height;
        public long duration;
    }
}
