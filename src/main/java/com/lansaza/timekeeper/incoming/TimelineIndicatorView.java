/*
 * Draws a vertical timeline marker: a line from the top down to a set offset, a stroked ring and a
 * filled dot centred below it, and a line from the bottom of the ring's box to the bottom of the
 * view. Sizes and visibility come from XML attributes in the constructor. onSizeChanged stores the
 * width and height used for drawing. The setters change a flag or the offset and call invalidate
 * so onDraw repaints. Offsets and sizes are kept as dp and converted to pixels on every draw.
 */
package com.lansaza.timekeeper.incoming;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lansaza.timekeeper.R;

import common.app.core.util.DeviceUtils;

/**
 * 自定义 View
 */
public class TimelineIndicatorView extends View {
    public Paint upperLinePaint;
    public Paint ringPaint;
    public Paint dotPaint;
    public Paint bottomLinePaint;

    /**
     * The last size given by onSizeChanged. Both are 0 before the first layout, so anything drawn
     * then sits at x = 0.
     */
    public int viewWidth;
    public int viewHeight;
    public int verticalOffset;
    /**
     * 圆心直径，dp
     */
    public int circleSize;
    /**
     * 小圆点直径
     */
    public int dotSize;
    /**
     * 圆形内缩
     */
    public int circleInset = 4;

    public boolean upperLineShow;
    public boolean bottomLineShow;
    public boolean showRingCircle;
    public boolean showDot;

    /**
     * Only this two-argument constructor exists, which is the one used for XML inflation.
     * Attributes are read with getInt, so they are taken as plain numbers and later treated as dp.
     * Missing sizes default to 0 and missing visibility flags default to true.
     */
    public TimelineIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        if (context != null && attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimelineIndicatorView, 0, 0);
            try {
                this.verticalOffset = ta.getInt(R.styleable.TimelineIndicatorView_verticalOffset, 0);
                this.circleSize = ta.getInt(R.styleable.TimelineIndicatorView_circleSize, 0);
                this.dotSize = ta.getInt(R.styleable.TimelineIndicatorView_dotSize, 0);
                this.upperLineShow = ta.getBoolean(R.styleable.TimelineIndicatorView_upperLineShow, true);
                this.bottomLineShow = ta.getBoolean(R.styleable.TimelineIndicatorView_bottomLineShow, true);
                this.showDot = ta.getBoolean(R.styleable.TimelineIndicatorView_dotShow, true);
                this.showRingCircle = ta.getBoolean(R.styleable.TimelineIndicatorView_ringShow, true);
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                ta.recycle();
            }

            this.upperLinePaint = new Paint();
            this.upperLinePaint.setStrokeWidth(4);
            this.upperLinePaint.setColor(Color.parseColor("#ff007300"));

            this.ringPaint = new Paint();
            this.ringPaint.setStrokeWidth(4);
            this.ringPaint.setColor(Color.parseColor("#ff007300"));
            this.ringPaint.setStyle(Paint.Style.STROKE);
            this.ringPaint.setAntiAlias(true);

            this.dotPaint = new Paint();
            this.dotPaint.setStrokeWidth(4);
            this.dotPaint.setColor(Color.parseColor("#ff007300"));
            this.dotPaint.setStyle(Paint.Style.FILL);
            this.dotPaint.setAntiAlias(true);

            this.bottomLinePaint = new Paint();
        } else {
            this.upperLinePaint = new Paint();
            this.upperLinePaint.setStrokeWidth(4);
            this.upperLinePaint.setColor(Color.parseColor("#ff007300"));

            this.ringPaint = new Paint();
            this.ringPaint.setStrokeWidth(4);
            this.ringPaint.setColor(Color.parseColor("#ff007300"));

            this.bottomLinePaint = new Paint();
        }
        // This runs after both branches, so the bottom line gets the same width and colour either
        // way.
        this.bottomLinePaint.setStrokeWidth(4);
        this.bottomLinePaint.setColor(Color.parseColor("#ff007300"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Every shape shares one vertical axis; for example, a 48 px wide view gives centerX = 24.
        float centerX = viewWidth / 2f;
        // 需要按它的 dp 换算为 px
        float topHeight = DeviceUtils.dpToPx(getContext(), this.verticalOffset);
        // 画到最顶端，不过算入 topHeight
        if (upperLineShow) {
            canvas.drawLine(centerX, 0, centerX, topHeight, this.upperLinePaint);
        }
        // 画个圆
        float circleSizePx = DeviceUtils.dpToPx(getContext(), this.circleSize);
        float topOfOutCircle = topHeight;

        if(showRingCircle) {
            // The ring's box starts at the offset and spans circleSize. Its radius is half that
            // size minus circleInset pixels, so the 4 px stroke stays inside the box. Example:
            // offset 0 and circleSize 24 dp at density 2 give a 48 px box, centre y = 24 and
            // radius 24 - 4 = 20.
            canvas.drawCircle(centerX, topOfOutCircle + circleSizePx / 2f, circleSizePx / 2f - circleInset, this.ringPaint);
        }
        // 绘制一个点，实心就好了
        if(showDot) {
            // The dot uses the ring's centre. Its radius is half of dotSize in pixels and does not
            // depend on circleInset.
            canvas.drawCircle(centerX, topOfOutCircle + circleSizePx / 2f, DeviceUtils.dpToPx(getContext(), this.dotSize) / 2f, this.dotPaint);
        }

        // 下圆点坐标y
        float circleBottomY = topOfOutCircle + circleSizePx;
        if (bottomLineShow) {
            // Continuing the example, the bottom line runs from y = 48 down to viewHeight.
            canvas.drawLine(centerX, circleBottomY, centerX, viewHeight, this.bottomLinePaint);
        }
    }

    /**
     * onDraw relies on these stored values, so the view draws with the size from its most recent
     * layout.
     */
    @Override
    public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        viewWidth = width;
        viewHeight = height;
    }

    //region setters

    public void setUpperLineShow(boolean upperLineShow) {
        this.upperLineShow = upperLineShow;
        // invalidate schedules onDraw, so the change shows on the next frame.
        this.invalidate();
    }

    public void setBottomLineShow(boolean bottomLineShow) {
        this.bottomLineShow = bottomLineShow;
        this.invalidate();
    }


    public void setVerticalOffset(int verticalOffset) {
        // The value is in dp, like the XML attribute, because onDraw converts it. Changing it
        // moves the ring, the dot and the ends of both lines.
        this.verticalOffset = verticalOffset;
        this.invalidate();
    }

    //endregion
}
