/*
 * Draws a gauge. setProgress stores the value and invalidates, and onDraw derives every size from
 * the current width and height on each pass, reusing one Paint and RectF.
 */
package com.rensazo.cleaner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An open ring whose coloured part covers the progress share (0 to 100) of its 270 degrees, with
 * the percentage written in the middle.
 */
public class ArcProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 240-wide view gets a 20-pixel stroke, with the oval inset to 20..220.
        float stroke = getWidth() / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        // Starting at 135 degrees and sweeping 270 leaves the bottom quarter open.
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(0xFF00897B);
        // Progress 50 sweeps 135 degrees.
        canvas.drawArc(oval, 135, 270 * progress / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getWidth() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Placing the baseline at (height + textSize) / 2 roughly centres the text vertically.
        canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() + paint.getTextSize()) / 2f, paint);
    }
}
