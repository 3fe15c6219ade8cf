/*
 * Picks the first video track and the first audio track of a MediaExtractor by MIME prefix and
 * returns their indexes, MIME types and formats. A missing video track throws, while a missing
 * audio track leaves the audio index at -1.
 */
package com.ellelor.media.avc;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class TrackSelector {

    public static TrackSelection selectTracks(MediaExtractor extractor) {
        TrackSelection tracks = new TrackSelection();

        tracks.videoTrackIndex = -1;
        tracks.audioTrackIndex = -1;

        for (int i = 0, trackCount = extractor.getTrackCount(); i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            // The else-if keeps one track from filling both slots. For example, tracks audio,
            // video, audio give audio 0 and video 1, and the loop stops at index 1.
            if (tracks.videoTrackIndex < 0 && mime.startsWith("video/")) {
                tracks.videoTrackIndex = i;
                tracks.videoMime = mime;
                tracks.videoFormat = format;
            } else if (tracks.audioTrackIndex < 0 && mime.startsWith("audio/")) {
                tracks.audioTrackIndex = i;
                tracks.audioMime = mime;
                tracks.audioFormat = format;
            }

            if (tracks.videoTrackIndex >= 0 && tracks.audioTrackIndex >= 0) {
                break;
            }
        }

        if (tracks.videoTrackIndex < 0) {
            throw new IllegalArgumentException("extractor does not contain video tracks.");
        }

        return tracks;
    }

    public static class TrackSelection {
        public int videoTrackIndex;
        public String videoMime;
        public MediaFormat videoFormat;
        public int audioTrackIndex;
        public String audioMime;
        public MediaFormat audioFormat;

        /**
         * Private, so only selectTracks creates selections.
         */
        private TrackSelection() {

        }
    }
}
