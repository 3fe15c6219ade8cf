/*
 * Plays the video whose URL arrives in the intent, full screen, on a VOD player bound to the
 * layout's video view. start packs the url and loop extras, and onCreate reads them, wires the
 * player and starts playback at once. onPlayEvent restarts the video at its end when loop is set.
 * The lifecycle methods pause and resume the player, and finally detach and stop it.
 */
package com.ellelor.findme.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ellelor.findme.R;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays one video full screen; a tap closes it. With loop the video starts over when it ends.
 */
public class VideoPlayActivity extends BaseLifecycleActivity implements ITXVodPlayListener {
    private TXVodPlayer player;
    private TXCloudVideoView videoView;
    private boolean loop;

    /**
     * This builds the intent, so its extra keys must match the "url" and "loop" keys that onCreate
     * reads.
     */
    public static void start(Activity activity, String url, boolean loop) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("loop", loop);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);
        // A missing loop extra means the video plays once.
        loop = getIntent().getBooleanExtra("loop", false);
        videoView = findViewById(R.id.video_view);
        videoView.setOnClickListener(v -> finish());
        player = new TXVodPlayer(this);
        player.setPlayerView(videoView);
        player.setAutoPlay(true);
        // The listener is registered before startPlay, so events from the start of playback reach
        // onPlayEvent.
        player.setVodListener(this);
        player.startPlay(getIntent().getStringExtra("url"));
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
        // Other events, and the end of a video without loop, are ignored, so the player simply
        // stops at the end until the user taps to close.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END && loop) {
            player.seek(0);
            player.resume();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before stopping, so no further play event reaches this finishing
        // activity.
        player.setVodListener(null);
        player.stopPlay(true);
        videoView.onDestroy();
    }
}
