// Stand-in for Tencent LiteAV's com.tencent.ugc.TXRecordCommon: the recorder's listener, result
// and configuration types, with the fields the app reads and writes.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    /** retCode 0 is a finished clip; a negative code is an error told in descMsg. */
    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    /** Durations in milliseconds, bitrate in kbps. */
    public static class TXUGCCustomConfig {
        public int videoResolution;
        public int videoBitrate;
        public int minDuration;
        public int maxDuration;
        public boolean isFront = true;
        public boolean needEdit = true;
    }
}
