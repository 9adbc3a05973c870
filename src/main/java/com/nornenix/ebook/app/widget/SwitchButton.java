/*
 * Draws a rounded track with a round knob and keeps one checked flag. A tap goes through
 * performClick, which flips the flag via setChecked; setChecked alone redraws and calls the
 * listener. A value equal to the current one is ignored, so the listener hears only real changes.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap toggles it; the listener hears every change of the checked state,
 * whether from a tap or from setChecked.
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so any plain click listener already sees the
        // new value.
        setChecked(!checked);
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 48 by 28 dp scaled by density: density 2 gives 96 by 56 pixels, and
        // resolveSize lets an exact or at-most spec override it.
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + h);
        paint.setColor(checked ? 0xFF4CAF50 : 0xFFCCCCCC);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // Knob radius is h/2 less h/10, which leaves a margin; with h = 56 it is 28 - 5.6 = 22.4.
        float r = h / 2 - h / 10;
        // The knob centre sits h/2 in from the right end when checked and from the left end
        // otherwise, so it fits the rounded end.
        canvas.drawCircle(checked ? track.right - h / 2 : track.left + h / 2, track.centerY(), r, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
