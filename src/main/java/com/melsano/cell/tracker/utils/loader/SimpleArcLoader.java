package com.melsano.cell.tracker.utils.loader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A spinning arc: the circle is split into one arc per configured colour, and the whole ring turns
 * while the view is attached to a window.
 */
public class SimpleArcLoader extends View {

    public enum LoaderPattern {
        /** The coloured arcs together close the whole circle. */
        COMPLETE_ARC
    }

    public static final int DEFAULT_ARC_WIDTH = 10;

    private static final float GAP = 8f;
    /** One turn a second, one step a frame of about 16 ms. */
    private static final long FRAME_MS = 16;
    private static final float STEP = 360f * FRAME_MS / 1000f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private LoaderConfig config;
    private float rotation;
    private final Runnable spinner = new Runnable() {
        @Override
        public void run() {
            rotation = (rotation + STEP) % 360f;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public SimpleArcLoader(Context context, LoaderConfig config) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setConfig(config);
    }

    void setConfig(LoaderConfig config) {
        this.config = config;
        paint.setStrokeWidth(config.arcWidth);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(spinner, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spinner);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = config.arcWidth / 2f;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        int count = config.colors.length;
        float sweep = 360f / count;
        for (int i = 0; i < count; i++) {
            paint.setColor(config.colors[i]);
            canvas.drawArc(bounds, rotation + i * sweep, sweep - GAP, false, paint);
        }
    }
}
