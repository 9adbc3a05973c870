package com.xyz.mobads.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.xyz.mobads.sdk.listener.OnFinishProgressListener;

/**
 * Round "skip" countdown: a ring fills over setTimeMillis ms after reStart(). Running out or a tap
 * calls the finish listener once.
 */
public class BqProgressbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int outLineColor = Color.BLACK;
    private int inCircleColor = Color.GRAY;
    private int progressColor = Color.RED;
    private int progressLineWidth = 4;
    private int textColor = Color.WHITE;
    private String text = "";
    private long timeMillis = 3000;
    private long endTime;
    private float progress;
    private boolean finished;
    private OnFinishProgressListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.uptimeMillis();
            progress = timeMillis <= 0 ? 1f : Math.min(1f, 1f - left / (float) timeMillis);
            invalidate();
            if (left <= 0) {
                finish();
            } else {
                postDelayed(this, 50);
            }
        }
    };

    public BqProgressbar(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(12f);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** In sp. */
    public void setTextSize(float size) {
        paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setFinishProgressListener(OnFinishProgressListener listener) {
        this.listener = listener;
    }

    /** Starts the countdown from the full time again. */
    public void reStart() {
        removeCallbacks(tick);
        finished = false;
        progress = 0;
        endTime = SystemClock.uptimeMillis() + timeMillis;
        post(tick);
    }

    private void finish() {
        removeCallbacks(tick);
        if (!finished) {
            finished = true;
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - progressLineWidth;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(progressColor);
        arc.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arc, -90, 360 * progress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
