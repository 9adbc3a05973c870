/*
 * Shows a centered font preview. A string resource split on '#' gives the lines, and each is drawn
 * centered across the screen width in an 18dp paint. setTypeface swaps the paint's typeface and
 * redraws, and the line spacing follows the read-page configuration.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.book.ReadPageConfig;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;

import skin.support.widget.SkinCompatView;

public class ExampleFontTextView extends SkinCompatView {

    private Paint paint;
    private int width;

    public ExampleFontTextView(Context context) {
        super(context);
        initPaint();
    }

    public ExampleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ExampleFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private String[] lines;

    private void initPaint() {
        // Centering uses the screen width captured here, not the view's own width.
        width = DensityUtils.getScreenWidth();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtils.dpToPxFloat(18));
        paint.setColor(ResourceUtils.getColor(R.color.color_3F3F3F));
        // Each '#' starts a new line; for example, "A#B" gives two lines.
        lines = ResourceUtils.getString(R.string.book_read_font_example_txt).split("#");
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first baseline is one line height down. Each later line adds the same height,
        // truncated to an int; for example, 54 px text, 20 spacing and a reduction of 2 give 72
        // per line.
        int y = (int) (paint.getTextSize() + (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction("")));
        for (String s : lines) {
            float w = paint.measureText(s);
            // x is (width - text width) / 2; for example, a 1080 px width and 300 px of text start
            // at 390.
            canvas.drawText(s, (width - w) / 2.0f, y, paint);
            y = (int) (y + (paint.getTextSize() + (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction(""))));
        }
    }
}
