package com.melsano.cell.tracker.utils.meter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A speed meter dial: keeps a value from 0 to 100 and draws it as a filled part of a 300 degree arc
 * (from -150 to 150 degrees, clockwise from straight up). A new value is reached by an animation that
 * runs with the interpolator set; getValue gives the value set at once.
 */
public class MeterView extends View {

    private static final float START_ANGLE = 120f;   // canvas angle of -150 degrees from straight up
    private static final float FULL_SWEEP = 300f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private float value = 0f;
    private float shownValue = 0f;
    private Interpolator interpolator = new LinearInterpolator();
    private ValueAnimator animator;

    public MeterView(Context context) {
        this(context, null);
    }

    public MeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 12f * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(stroke);
        valuePaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setColor(Color.parseColor("#E91E63"));
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public float getValue() {
        return value;
    }

    /** Stores the value, kept within 0..100, and moves the drawn arc to it. */
    public void setValue(float newValue) {
        value = Math.max(0f, Math.min(100f, newValue));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(shownValue, value);
        animator.setDuration(300);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            shownValue = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcBounds.set(left, top, left + size, top + size);
        canvas.drawArc(arcBounds, START_ANGLE, FULL_SWEEP, false, trackPaint);
        canvas.drawArc(arcBounds, START_ANGLE, FULL_SWEEP * shownValue / 100f, false, valuePaint);
    }
}
