/*
 * Draws a pill-shaped on/off switch and animates its thumb and track colour between the two sides.
 * onTouchEvent tells the click listener of a tap and asks the state listener for the opposite
 * state; the default state listener calls setStateAnimated, which sets the progress counters to 1
 * and stores the new and previous state. Each onDraw lowers both counters by 0.1 and redraws until
 * they reach 0, so a change plays over about ten frames. computeThumbX and buildThumbPath use the
 * counters to place and stretch the thumb, using geometry that onSizeChanged computes.
 */
package com.ellelor.findme.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellelor.findme.util.FastClickChecker;

/// 滑动开关
public class SwitchView extends View {

    /// 状态改变监听器
    private OnStateChangedListener stateListener;
    /// 点击监听器
    private OnSwitchClickListener clickListener;
    /// 状态标记
    private int state = 1, previousState = state;
    /// 画笔
    private final Paint paint = new Paint();
    /// 轨道路径
    private final Path trackPath = new Path();
    /// 滑块路径
    private final Path thumbPath = new Path();
    /// 轨道矩形
    private final RectF trackRect = new RectF();
    /// 着色进度
    private float colorProgress;
    /// 滑动进度
    private float slideProgress;
    /// 组件尺寸
    private int viewWidth, viewHeight;
    /// 内容区域尺寸
    private float width, height, contentWidth, contentHeight, paddingLeft, paddingTop;
    /// 组件中心点
    private float centerX, centerY;
    /// 组件底部偏移
    private float bottomOffset;
    /// 轨道矩形上边距、左边距、右边距、下边距
    private float trackTop, trackLeft, trackRight, trackBottom;
    /// 滑块直径、半径、弧线偏移、描边宽度、开状态位置、半开状态位置、关状态位置、半关状态位置
    private float thumbDiameter, thumbRadius, arcOffset, strokeWidth, thumbOnX, thumbMidX, thumbOffX, thumbHalfX;
    ///缩放比例
    private float shrinkScale;
    ///渐变着色器
    private RadialGradient shadowGradient;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default state listener animates to the requested state. Replacing it through
        // setOnStateChangedListener means taps no longer move the switch unless the new listener
        // calls setState.
        stateListener = this::animateToState;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 构建滑块路径
     */
    private void buildThumbPath(float p) {
        // The thumb is a left half circle plus a right half circle moved right by arcOffset*p, so
        // p 0 gives a circle and p 1 a pill stretched by a fifth of the radius. trackRect's left
        // and right are overwritten here, while its top and bottom come from onSizeChanged.
        thumbPath.reset();
        trackRect.left = trackLeft + strokeWidth / 2;
        trackRect.right = trackRight - strokeWidth / 2;
        thumbPath.arcTo(trackRect, 90, 180);
        trackRect.left = trackLeft + arcOffset * p + strokeWidth / 2;
        trackRect.right = trackRight + arcOffset * p - strokeWidth / 2;
        thumbPath.arcTo(trackRect, 270, 180);
        thumbPath.close();
    }

     private void updateState(int targetState) {
         previousState = state;
         state = targetState;
         postInvalidate();
     }
    /// 动画至状态
    private void animateToState(boolean on) {
        setStateAnimated(on ? 4 : 1);
    }
    ///获取滑动距离
    private float computeThumbX(float progress) {
        float p = 0;
        // The branch is chosen by the size of the state step. Progress runs from 1 at the start of
        // a move to 0 at rest, so for 1 to 4 (step 3) x goes from thumbOffX to thumbOnX, and for 4
        // to 1 (step -3) it goes back.
        switch (state - previousState) {
            case 3:
                p = thumbOnX - (thumbOnX - thumbOffX) * progress;
                break;
            case 2:
                p = state == 4 ? thumbOnX - (thumbOnX - thumbHalfX) * progress
                    : state == 3 ? thumbMidX - (thumbMidX - thumbOffX) * progress : p;
                break;
            case 1:
                p = state == 2 ? thumbHalfX - (thumbHalfX - thumbOffX) * progress
                            : state == 4 ? thumbOnX - (thumbOnX - thumbMidX) * progress : p;
                break;
            case -1:
                p = state == 3 ? thumbMidX + (thumbOnX - thumbMidX) * progress
                    : state == 1 ? thumbOffX + (thumbHalfX - thumbOffX) * progress : p;
                break;
            case -2:
                p = state == 1 ? thumbOffX + (thumbMidX - thumbOffX) * progress
                    : state == 2 ? thumbHalfX + (thumbOnX - thumbHalfX) * progress : p;
                break;
            case -3:
                p = thumbOffX + (thumbOnX - thumbOffX) * progress;
                break;
        }
        return p - thumbOffX;
    }
    ///设置状态带动画
    private synchronized void setStateAnimated(int state0) {
        // Only 1 (off) and 4 (on) are accepted here; any other value is ignored.
        if (state0 != 4 && state0 != 1) return;

        // The colour counter restarts only when the change crosses between the off side (1, 2) and
        // the on side (3, 4).
        if ((state0 == 4 && (state == 1 || state == 2)) ||
            (state0 == 1 && (state == 4 || state == 3))) {

            colorProgress = 1;
        }
        slideProgress = 1;
        updateState(state0);
    }
    /// 获取当前状态
    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);

        boolean on = state == 4 || state == 3;

        /// 背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(on ? 0xffE85757 : 0xffDCDCDC);
        canvas.drawPath(trackPath, paint);
        //执行中
        colorProgress -= 0.1f;
        if (colorProgress <= 0) colorProgress = 0;
        slideProgress -= 0.1f;
        if (slideProgress <= 0) slideProgress = 0;
        // A lighter copy of the track is scaled over it. When turning on, its scale falls from
        // shrinkScale to 0 and shows the on colour; when turning off, it grows back to
        // shrinkScale, leaving a rim of half a stroke width at top and bottom. Its scale centre
        // moves between the track centre and the thumb's on position.
        float p = shrinkScale * (on ? colorProgress : 1 - colorProgress);
        float cx = centerX + (thumbOnX + thumbRadius - centerX) * (on ? 1 - colorProgress : colorProgress);
        canvas.save();
        /// 中心扩张
        canvas.scale(p, p, cx, centerY);
        paint.setColor(0xffECECEC);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        canvas.save();
        float thumbX = computeThumbX(slideProgress);
        // The shadow is drawn shifted down by bottomOffset, the 9% of the view height left below
        // the track; the canvas then moves back up for the thumb itself.
        canvas.translate(thumbX, bottomOffset);
        // For states 1 and 4 the stretch follows slideProgress, so the thumb is longest when a
        // move starts and round when it ends.
        float p0 = state == 3 || state == 2 ? 1 - slideProgress : slideProgress;
        //// 滑块阴影
        buildThumbPath(p0);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shadowGradient);
        canvas.drawPath(thumbPath, paint);
        paint.setShader(null);

        canvas.translate(0, -bottomOffset);
        canvas.scale(0.95f, 0.95f, thumbDiameter / 2, thumbDiameter / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(thumbPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f);
        paint.setColor(on ? 0xffE85757 : 0xffDCDCDC);
        canvas.drawPath(thumbPath, paint);

        canvas.restore();
        paint.reset();
        // Redraws keep coming only while a counter is above 0, and this is what drives the
        // animation.
        if (colorProgress > 0 || slideProgress > 0) invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height always follows width at 0.55 and the height spec is ignored: width 200 gives
        // height 110.
        int height = (int) (width * 0.55f);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        /// 内边距
        {
            paddingTop = 0;
            paddingLeft = 0;
        }

        /// 内容尺寸
        {
            width = viewWidth;
            height = viewHeight * 0.91f;

            contentWidth = width - paddingLeft;
            contentHeight = height - paddingTop;
        }

        /// 中点及偏移
        {
            centerX = (width + paddingLeft) / 2;
            centerY = (height + paddingTop) / 2;
            bottomOffset = viewHeight - height;
        }

        /// 轨道矩形
        {
            trackTop = 0;
            trackLeft = 0;
            trackRight = height;
            trackBottom = height;
        }

        /// 滑块轮廓
        {
            // With width 200 and height 110, the track is 100.1 tall, bottomOffset is 9.9,
            // thumbDiameter is 100.1, thumbRadius is about 47.5, strokeWidth is about 5 and
            // thumbOnX is 99.9.
            thumbDiameter = trackRight - trackLeft;
            thumbRadius = (height - paddingTop) / 2 * 0.95f;
            arcOffset = thumbRadius * 0.2f;
            strokeWidth = (((height - paddingTop) / 2) - thumbRadius) * 2f;
            thumbOnX = contentWidth - thumbDiameter;
            thumbMidX = thumbOnX - arcOffset;
            thumbOffX = 0;
            thumbHalfX = 0;
            shrinkScale = 1 - (strokeWidth / contentHeight);
        }

        /// 轨道路径
        {
            trackPath.reset();
            // The track outline is a half circle on the left inside a square the size of the
            // height, plus one on the right ending at width, joined into a pill.
            RectF rect = new RectF(paddingLeft, paddingTop, height, height);
            trackPath.arcTo(rect, 90, 180);
            rect.left = width - height;
            rect.right = width;
            trackPath.arcTo(rect, 270, 180);
            trackPath.close();
            trackRect.left = trackLeft;
            trackRect.right = trackRight;
            trackRect.top = trackTop + strokeWidth / 2;
            trackRect.bottom = trackBottom - strokeWidth / 2;
        }

        /// 着色器
        {
            shadowGradient = new RadialGradient(thumbDiameter / 2, thumbDiameter / 2, thumbDiameter / 2, 0xFF000000, 0, Shader.TileMode.CLAMP);
        }
    }
    ///手指触摸事件回调
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (state) {
            case 4:
            case 1:
                // Taps are ignored while both counters are above 0, that is while a change across
                // sides is still animating.
                if (colorProgress * slideProgress != 0) break;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap that FastClickChecker.isFastClick flags is passed to the base view
                        // without any toggle.
                        if(FastClickChecker.isFastClick()){
                            return super.onTouchEvent(event);
                        }
                        if (clickListener != null) {
                            switch (state) {
                                case 1:
                                case 4:
                                    // The click listener is only told of the click.
                                    clickListener.onSwitchClicked();
                                    break;
                            }
                        }
                        // The state listener is asked for the other state; by default it animates
                        // the thumb there.
                        stateListener.onStateChanged(state == 1);
                        break;
                }
        }
        return super.onTouchEvent(event);
    }

    public void setOnClickListener(OnSwitchClickListener clickListener) {
        if (clickListener == null) throw new IllegalArgumentException("empty listener");
        this.clickListener = clickListener;
    }

    public void setOnStateChangedListener(OnStateChangedListener stateListener) {
        if (stateListener == null) throw new IllegalArgumentException("empty listener");
        this.stateListener = stateListener;
    }
    /// 状态改变接口
    public interface OnStateChangedListener {
        void onStateChanged(boolean on);
    }
    /// 点击接口
    public interface OnSwitchClickListener {
        void onSwitchClicked();
    }

    /// 设置状态
    public void setState(boolean on) {
        // Sets the state without animation, since neither counter is reset; asking for the current
        // state does nothing.
        int s = on ? 4 : 1;
        if (state == s) return;
        updateState(s);
    }
}
