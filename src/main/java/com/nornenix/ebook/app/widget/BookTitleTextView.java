/*
 * Draws one line of text at the left padding, with the reading info paint and a fixed baseline.
 * setText stores the text and requests a redraw only when the text is non-empty.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.ui.book.ReadPageConfig;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.DensityUtils;

public class BookTitleTextView extends View {
    private int baselineY;
    private String text;

    public BookTitleTextView(Context context) {
        super(context);
        initBaseLineY();
    }

    public BookTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBaseLineY();
    }

    public BookTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBaseLineY();
    }

    private void initBaseLineY() {
        // The baseline is half of 34dp, which is 17dp from the top.
        baselineY = DensityUtils.dp2px(34) / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            // The converted text replaces the stored value. After the first draw getText returns
            // the converted form, and each later draw converts it again.
            this.text = UserSettings.getInstance().convertText(text);
            canvas.drawText(text, getPaddingLeft(), baselineY, ReadPageConfig.getInstance().getInfoPaint());
        }
    }

    public void setText(String text) {
        this.text = text;
        // Empty or null text does not trigger a redraw, so the previous text stays on screen until
        // something else invalidates the view.
        if (!TextUtils.isEmpty(this.text)) {
            postInvalidate();
        }
    }

    public String getText() {
        return this.text;
    }
}
