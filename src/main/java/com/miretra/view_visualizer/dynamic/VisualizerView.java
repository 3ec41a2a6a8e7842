/*
 * Stores each buffer from updateVisualizer and requests a redraw; onDraw turns n samples into n-1
 * joined segments spanning the width, and draws nothing for fewer than two.
 */
package com.miretra.view_visualizer.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the last captured waveform (unsigned 8-bit samples, 128 is silence) as a line across
 * the view's width.
 */
public class VisualizerView extends View {

    private byte[] mBytes;
    private float[] mPoints;
    private final Paint mForePaint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        mForePaint.setStrokeWidth(2f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(242, 41, 41));
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        // The point array only grows, so a shorter buffer reuses the front of a longer one.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }
        int w = getWidth();
        int h = getHeight();
        int last = mBytes.length - 1;
        for (int i = 0; i < last; i++) {
            mPoints[i * 4] = w * i / (float) last;
            // Adding 128 and narrowing to byte centres the sample: stored 0x80 becomes 0 and sits
            // at h/2, while 0xFF becomes 127 and sits near the bottom.
            mPoints[i * 4 + 1] = h / 2f + ((byte) (mBytes[i] + 128)) * (h / 2f) / 128;
            mPoints[i * 4 + 2] = w * (i + 1) / (float) last;
            mPoints[i * 4 + 3] = h / 2f + ((byte) (mBytes[i + 1] + 128)) * (h / 2f) / 128;
        }
        canvas.drawLines(mPoints, 0, last * 4, mForePaint);
    }
}
