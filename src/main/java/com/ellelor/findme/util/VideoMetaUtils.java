/*
 * Reads a video's width and height from its metadata and returns the larger side, for example 1920
 * for 1920×1080.
 */
package com.ellelor.findme.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

public class VideoMetaUtils {

    public static int getVideoMaxDimension(Context context, Uri source) throws IOException {
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, source);
            width = Integer.valueOf(retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            // 读取失败时未取到的值按 0 处理
        } finally {
            retriever.release();
        }
        // Any failure, missing metadata included, leaves the sides not yet read at 0, so an
        // unreadable source gives 0.
        return width < height ? height : width;
    }
}
