// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXVodPlayer (video-on-demand player). This host
// has no video decoder or renderer: the player keeps the play clock of a real file (its duration
// read with Android's MediaMetadataRetriever), so play, pause, resume, seek and the end event work
// on the main looper, but no picture is drawn. A file that can't be read answers with an error
// event (-2301) and startPlay returns -1.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private static final int PLAY_ERR = -2301;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::onEnd;
    private ITXVodPlayListener listener;
    private TXCloudVideoView view;
    private boolean autoPlay = true;
    private long duration;
    private long position;
    private long resumedAt = -1;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public int startPlay(String path) {
        stopPlay(false);
        duration = readDuration(path);
        if (duration <= 0) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onPlayEvent(this, PLAY_ERR, new Bundle());
                }
            });
            return -1;
        }
        position = 0;
        if (autoPlay) {
            resume();
        }
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        pause();
        duration = 0;
        position = 0;
        return 0;
    }

    public boolean isPlaying() {
        return resumedAt >= 0;
    }

    public void pause() {
        if (resumedAt >= 0) {
            position = Math.min(duration, position + SystemClock.uptimeMillis() - resumedAt);
            resumedAt = -1;
            handler.removeCallbacks(end);
        }
    }

    public void resume() {
        if (resumedAt < 0 && duration > 0) {
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(end, duration - position);
        }
    }

    /** seconds from the start */
    public int seek(int seconds) {
        boolean playing = isPlaying();
        pause();
        position = Math.max(0, Math.min(duration, seconds * 1000L));
        if (playing) {
            resume();
        }
        return 0;
    }

    private void onEnd() {
        position = duration;
        resumedAt = -1;
        if (listener != null) {
            listener.onPlayEvent(this, TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
        }
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
