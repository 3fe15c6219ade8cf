package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that also tells a listener when the finger leaves the screen, so the caller can act on
 * the item the gallery settled on.
 */
public class GalleryFlow extends Gallery {

    public interface GalleryTouchUpListener {
        void onTouchUp();
    }

    private GalleryTouchUpListener touchUpListener;

    public GalleryFlow(Context context) {
        this(context, null);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchUpListener(GalleryTouchUpListener listener) {
        touchUpListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchUpListener != null) {
            touchUpListener.onTouchUp();
        }
        return handled;
    }
}
