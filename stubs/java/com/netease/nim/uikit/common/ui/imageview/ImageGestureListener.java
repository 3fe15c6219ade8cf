// Stand-in for the NetEase NIM UIKit (not served here): the gestures BaseZoomableImageView reports.
package com.netease.nim.uikit.common.ui.imageview;

public interface ImageGestureListener {
    void onImageGestureSingleTapConfirmed();

    void onImageGestureFlingDown();

    void onImageGestureLongPress();
}
