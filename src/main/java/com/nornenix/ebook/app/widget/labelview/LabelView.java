/*
 * Fills a triangle over the top-left half of its bounds; when text is set, it writes the text
 * rotated along the sloped edge.
 */
package com.nornenix.ebook.app.widget.labelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner label: a coloured triangle in the top-left corner with its text (android:text) along
 * the diagonal. Laid over a cover or a row to mark it.
 */
public class LabelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path corner = new Path();
    private String text;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getString(0);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The path is rebuilt from the current size on each draw and reused across draws.
        corner.reset();
        corner.moveTo(0, 0);
        corner.lineTo(w, 0);
        corner.lineTo(0, h);
        corner.close();
        paint.setColor(0xFFE53935);
        canvas.drawPath(corner, paint);
        if (text != null) {
            paint.setColor(0xFFFFFFFF);
            // One fifth of the shorter side: a 60 by 40 view gives 8-pixel text.
            paint.setTextSize(Math.min(w, h) / 5f);
            canvas.save();
            // (w/3, h/3) is the triangle's centroid, so the text sits inside the filled area; save
            // and restore keep the rotation from carrying over.
            canvas.rotate(-45, w / 3, h / 3);
            // Adding a third of the text size to the baseline roughly centres the glyphs on that
            // point.
            canvas.drawText(text, w / 3, h / 3 + paint.getTextSize() / 3, paint);
            canvas.restore();
        }
    }
}
