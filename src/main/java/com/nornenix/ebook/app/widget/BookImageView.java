/*
 * Image view for book covers that crops its image to fill the view. Unless the layout fixes the
 * height exactly, the height is derived from the measured width.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A book cover. Unless the layout fixes its height, the height follows the width at 4:3.
 */
public class BookImageView extends AppCompatImageView {
    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Integer math gives height = width * 4 / 3, so a 90-pixel width gives 120 and a
            // 100-pixel width gives 133.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 4 / 3);
        }
    }
}
