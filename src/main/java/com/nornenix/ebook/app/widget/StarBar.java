/*
 * Draws five stars in equal cells across the width, first as a grey base and then with each star's
 * filled fraction painted under a clip. The mark is a float kept in half steps from 0 to 5.
 * setStarMark snaps and clamps it, while touches compute it from the x position and tell the
 * listener only when the value changes. Touch handling runs only while openStar is true and the
 * view has a size.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a mark from 0 to 5 in half steps. When opened for touch, tapping or dragging
 * sets the mark and tells the listener.
 */
public class StarBar extends View {
    private static final int COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float starMark;
    private boolean openStar = true;
    private OnStarChangeListener listener;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMark(float mark) {
        // Rounds to the nearest half, then clamps: 3.3 gives 3.5, 6 gives 5, and -1 gives 0.
        starMark = Math.max(0, Math.min(COUNT, Math.round(mark * 2) / 2f));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    /**
     * false makes the bar display only.
     */
    public void setOpenStar(boolean open) {
        openStar = open;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.listener = listener;
    }

    private float starSize() {
        // A star's box is the cell width or the view height, whichever is smaller, so the stars
        // stay square.
        return Math.min(getHeight(), getWidth() / (float) COUNT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A display-only or not-yet-measured bar falls back to the default View handling.
        if (!openStar || starSize() <= 0) {
            return super.onTouchEvent(event);
        }
        // Each cell holds two halves and the position rounds up. With width 500, x 230 is 2.3
        // cells, doubled to 4.6, ceiling 5, giving mark 2.5.
        float mark = (float) Math.ceil(event.getX() / (getWidth() / (float) COUNT) * 2) / 2f;
        // A touch never sets 0: x at or left of 0 gives 0.5, and positions past the width give 5.
        mark = Math.max(0.5f, Math.min(COUNT, mark));
        if (mark != starMark) {
            starMark = mark;
            invalidate();
            // Down, move and up all pass through here, so a drag reports each new half step once.
            if (listener != null) listener.onStarChange(starMark);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        float cell = getWidth() / (float) COUNT;
        for (int i = 0; i < COUNT; i++) {
            float cx = cell * i + cell / 2, cy = getHeight() / 2f;
            // The outer radius is 0.45 of the star box, which leaves a margin inside the box.
            buildStar(cx, cy, size * 0.45f);
            paint.setColor(0xFFDDDDDD);
            canvas.drawPath(star, paint);
            // Star i shows the mark minus i, clamped to 0..1. For example, mark 2.5 fills stars 0
            // and 1 fully and half of star 2.
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                paint.setColor(0xFFFFB300);
                canvas.save();
                // The clip starts at the left edge of the star box, so a fill of 0.5 ends exactly
                // at the star's centre.
                canvas.clipRect(cx - size / 2, 0, cx - size / 2 + size * fill, getHeight());
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float r) {
        star.reset();
        for (int p = 0; p < 10; p++) {
            // Ten points 36 degrees apart, starting straight up. They alternate between the outer
            // radius and an inner radius of 0.45 of it.
            double a = Math.PI / 5 * p - Math.PI / 2;
            float radius = p % 2 == 0 ? r : r * 0.45f;
            float x = cx + (float) (radius * Math.cos(a)), y = cy + (float) (radius * Math.sin(a));
            if (p == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }

    public interface OnStarChangeListener {
        /**
         * Called with the new mark after a touch changes it.
         */
        void onStarChange(float mark);
    }
}
