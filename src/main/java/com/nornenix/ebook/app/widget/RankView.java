/*
 * Draws a rank badge: a triangle filling the upper-left half of the view, coloured by the rank
 * value, with the rank number written over it in white. onSizeChanged records the size the
 * triangle spans, setRankTxt stores the number and requests a redraw, and onDraw picks the colour
 * and paints both parts on every pass.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.utils.DensityUtils;

public class RankView extends View {

    private Paint paint;
    private Path path;
    /**
     * Number drawn on the badge; 1, 2 and 3 each get their own fill colour, and every other value,
     * including the default 0, gets the fallback colour.
     */
    private int rank;
    private int width;
    private int height;

    public RankView(Context context) {
        this(context,null);
    }

    public RankView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setRankTxt(int rank){
        this.rank = rank;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wpaddings = getPaddingLeft() + getPaddingRight();
        int hpaddings = getPaddingTop() + getPaddingBottom();

        int wspecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wspecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hspecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hspecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Starts from the padding alone, so without an EXACTLY width the view wraps to its
        // padding: padding 4 + 4 with AT_MOST 100 gives 8, and UNSPECIFIED also gives 8.
        int width = wpaddings;
        int height = hpaddings;
        if (wspecMode== MeasureSpec.EXACTLY||wspecMode== MeasureSpec.EXACTLY) {
            width = wspecSize;
        }else if (wspecMode== MeasureSpec.AT_MOST) {
            width = Math.min(width,wspecSize);
        }
        if (hspecMode== MeasureSpec.EXACTLY||wspecMode== MeasureSpec.EXACTLY) {
            height = hspecSize;
        }else if (hspecMode== MeasureSpec.AT_MOST) {
            height= Math.min(height,hspecSize);
        }
        setMeasuredDimension(width,height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill colour is chosen again on every draw because the text step below leaves the
        // shared paint white.
        switch (rank){
            case 1:
                paint.setColor(Color.parseColor("#70D81E06"));
                break;
            case 2:
                paint.setColor(Color.parseColor("#707DC5EB"));
                break;
            case 3:
                paint.setColor(Color.parseColor("#7036AB60"));
                break;
            default:
                paint.setColor(Color.parseColor("#70EFB336"));
                break;

        }

        // Vertices (0,0), (width,0) and (0,height) form a right triangle whose long side runs from
        // the top-right to the bottom-left corner; width and height stay 0 before the first
        // layout.
        path = new Path();
        path.moveTo(0,0);
        path.lineTo(width,0);
        path.lineTo(0,height);
        path.close();
        canvas.drawPath(path,paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(DensityUtils.dp2px(12));
        canvas.drawText(String.valueOf(rank),
                DensityUtils.dp2px(5),
                DensityUtils.dp2px(12),
                paint);

    }
}
