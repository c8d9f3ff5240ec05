package com.bellemex.internal.media2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Thin playback progress bar: a translucent track with the played part filled in white.
 */
public class SeekBarView extends View {

    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private int durationMs;
    private double progressSeconds;

    public SeekBarView(Context context) {
        super(context);
        trackPaint.setColor(0x66ffffff);
        progressPaint.setColor(0xffffffff);
    }

    /**
     * The position played so far, in seconds.
     */
    public void setProgress(double seconds) {
        progressSeconds = seconds;
        invalidate();
    }

    /**
     * The clip length, in milliseconds.
     */
    public void setDuration(int ms) {
        durationMs = ms;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        if (durationMs > 0) {
            double fraction = Math.min(1.0, Math.max(0.0, progressSeconds * 1000 / durationMs));
            canvas.drawRect(0, 0, (float) (width * fraction), height, progressPaint);
        }
    }
}
