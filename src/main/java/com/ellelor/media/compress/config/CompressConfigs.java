package com.ellelor.media.compress.config;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Output settings for VideoCompressor: the longest side the video may keep and the video bit rate.
 * Audio is copied as it is.
 */
public class CompressConfigs {
    private static final int LOW_RES_LONG_SIDE = 960;
    private static final int HIGH_RES_LONG_SIDE = 1280;
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 3;

    private final int longSide;
    private final int bitRate;

    private CompressConfigs(int longSide, int bitRate) {
        this.longSide = longSide;
        this.bitRate = bitRate;
    }

    /** For sources whose longer side is under 1000 px: at most 960 px. */
    public static CompressConfigs createLowResConfig(int bitRate) {
        return new CompressConfigs(LOW_RES_LONG_SIDE, bitRate);
    }

    /** For larger sources: at most 1280 px (720p). */
    public static CompressConfigs createHighResConfig(int bitRate) {
        return new CompressConfigs(HIGH_RES_LONG_SIDE, bitRate);
    }

    /**
     * The AVC encoder format for a source video track: the source size scaled down (never up) so
     * its longer side fits, both sides rounded to a multiple of 16, with this config's bit rate.
     */
    public MediaFormat createVideoFormat(MediaFormat source) {
        int width = source.getInteger(MediaFormat.KEY_WIDTH);
        int height = source.getInteger(MediaFormat.KEY_HEIGHT);
        float scale = Math.min(1f, longSide / (float) Math.max(width, height));
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                align16(width * scale), align16(height * scale));
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        return format;
    }

    private static int align16(float side) {
        return Math.max(16, Math.round(side / 16f) * 16);
    }
}
