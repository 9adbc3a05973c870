/*
 * Draws a 270-degree arc and advances its start angle by 8 degrees per frame. Each draw schedules
 * the next frame while spinning is set and the view is shown.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate spinner: an arc that turns while the view is shown.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;
    private boolean spinning = true;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF5D9CEC);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, with a 2-pixel minimum: a 48 by 48 view draws
        // a 4.8-pixel stroke.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // The arc box is inset by the padding plus the full stroke width, so the rounded stroke
        // stays inside the view.
        bounds.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning && isShown()) {
            angle = (angle + 8) % 360;
            // Each frame queues the next, so the loop runs until spinning is false or the view is
            // hidden. The next draw after that can start it again.
            postInvalidateOnAnimation();
        }
    }

    public void spin() {
        spinning = true;
        // invalidate restarts the frame loop if it had stopped.
        invalidate();
    }

    public void stopSpinning() {
        // Does not invalidate: the current frame stays on screen and the loop ends at the next
        // draw.
        spinning = false;
    }
}
