// Stand-in for Tencent LiteAV's com.tencent.rtmp.ui.TXCloudVideoView (the SDK's video surface).
// This host has no camera or video renderer: the view is a plain black frame that the recorder
// and player stand-ins attach to; it shows no picture.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private boolean hardwareDecode = true;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    /** Frees the surface: removes whatever was attached to it. */
    public void onDestroy() {
        removeAllViews();
    }
}
