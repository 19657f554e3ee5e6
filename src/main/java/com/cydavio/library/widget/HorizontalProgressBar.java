/*
 * Draws a rounded grey track with a blue fill whose width follows a progress value clamped to
 * 0–100.
 */
package com.cydavio.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平进度条，进度0~100
 */
public class HorizontalProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mRect = new RectF();

    private int mProgress;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamping means 150 shows as 100 and -5 as 0; invalidate schedules a redraw.
        this.mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is 6dp, e.g. 18 pixels at density 3; resolveSize still honors an exact
        // or smaller parent limit.
        int height = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mPaint.setColor(0xFFE5E5E5);
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(0xFF1E9FFF);
        // Reuses the track rect and narrows only its right edge: width 300 at progress 40 fills to
        // x 120, and a radius of half the height rounds both ends fully.
        mRect.right = getWidth() * mProgress / 100f;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
