/*
 * Measures an image view so that its drawable keeps its aspect ratio while fitting the width and
 * height offered by the parent.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 规则：宽高哪个小，用哪个并且不改变图片比例
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Example: offered 1000x800 with a 400x200 drawable, widthForHeight is 1600 and
            // heightForWidth is 500. Since 1600 >= 1000 the view measures 1000x500. A 200x400
            // drawable gives widthForHeight 400 < 1000, so the view measures 400x800.
            int widthForHeight = (int) Math.ceil((float) height * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
            int heightForWidth = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());

            if (widthForHeight >= width) {  // 宽度开始越界
                setMeasuredDimension(width, heightForWidth);
            } else {
                setMeasuredDimension(widthForHeight, height);
            }
        } else {
            // With no drawable there is no ratio to keep, so ImageView's own measuring is used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
