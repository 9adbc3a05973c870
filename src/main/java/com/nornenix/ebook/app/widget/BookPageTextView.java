/*
 * Draws the footer of a reading page: page progress text on the right, and on the left a battery
 * icon with the current time beside it. setPageInfo stores the page numbers and redraws; nothing
 * is drawn while either value is still -1. onMeasure records the usable width and fixes the height
 * used to place the baseline. onDraw reads the battery level from a shared app store on every
 * draw. All parts use the configuration's info paint, and one Rect is reused for every battery
 * piece.
 */
package com.nornenix.ebook.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.display.AppStore;
import com.nornenix.ebook.app.ui.book.ReadPageConfig;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.date.DateUtils2;

public class BookPageTextView extends View {

    private int margin, textPadding;
    private int viewWidth, viewHeight;
    private int batteryWidth, batteryHeight, batteryLevel;
    private int baselineY;
    private Rect batteryRect;
    /**
     * -1 means the value has not been set. onDraw skips all drawing until both values have been
     * given.
     */
    private int pageNumber = -1, pageCount = -1;

    public BookPageTextView(Context context) {
        super(context);
        initSizes();
    }

    public BookPageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public BookPageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initSizes() {
        margin = DensityUtils.dp2px(15);
        textPadding = DensityUtils.dp2px(30);
        initBatteryViews();
    }

    public void setPageInfo(int cur, int total) {
        pageNumber = cur;
        pageCount = total;
        postInvalidate();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageNumber != -1 && pageCount != -1) {
            try {
                // The baseline sits at half of the fixed 50dp height minus the text size; for
                // example, a 150 px height and 36 px text give 57.
                baselineY = (int) ((viewHeight - ReadPageConfig.getInstance().getInfoPaint().getTextSize()) / 2.0f);
                // The text comes from a string resource filled with the current and total page,
                // and is then passed through the settings' text conversion.
                String p = ResourceUtils.getString(R.string.book_read_page_txt, new Object[]{String.valueOf(pageNumber), String.valueOf(pageCount)});
                String percent = UserSettings.getInstance().convertText(p);
                int tWidth = (int) ReadPageConfig.getInstance().getInfoPaint().measureText(percent);
                int left = getPaddingLeft();
                // Right-aligned: x is the usable width minus the text width minus margin/5, plus
                // the left padding. With width 1000, text width 120 and margin 45, x is 871 plus
                // the left padding.
                canvas.drawText(percent, (viewWidth - tWidth) - margin / 5 + left, baselineY, ReadPageConfig.getInstance().getInfoPaint());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This block has its own try, so a failure in the page text does not stop the battery
            // from drawing. A null or non-Integer store value throws here and skips the battery
            // and the clock.
            try {
                batteryLevel = (Integer) AppStore.getInstance().get("battery_broadcast_value_action");
                drawBattery(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initBatteryViews() {
        batteryRect = new Rect();
        batteryWidth = DensityUtils.dp2px(20);
        batteryHeight = DensityUtils.dp2px(9);
    }

    /**
     * The outline is drawn first and the level fill second, in the same paint.
     */
    private void drawBattery(Canvas canvas) {
        drawBatteryOutline(canvas);
        batteryRect.left = getPaddingLeft() + 3;
        // The fill width scales the level percent over the inner width, batteryWidth - 4; for
        // example, a 60 px body at level 50 puts the right edge 28 px past the left padding, while
        // the fill starts at 3 px.
        batteryRect.right = getPaddingLeft() + (batteryLevel * (batteryWidth - 4)) / 100;
        // The fill is inset inside the outline, running from 4 px below the top edge to 2 px above
        // the baseline.
        batteryRect.top = baselineY + 3 - (batteryHeight - 1);
        batteryRect.bottom = baselineY - 2;
        canvas.drawRect(batteryRect, ReadPageConfig.getInstance().getInfoPaint());
        String tString = DateUtils2.getCurrentTime();
        // The clock text starts 10 px to the right of the battery body, on the same baseline.
        canvas.drawText(tString, getPaddingLeft() + 10 + batteryWidth, baselineY, ReadPageConfig.getInstance().getInfoPaint());
    }

    /**
     * Builds the outline from five filled rectangles drawn in order: a 2 px top edge, a left edge,
     * a right edge, a bottom edge below the baseline, and a small terminal nub right of the body.
     */
    private void drawBatteryOutline(Canvas canvas) {
        batteryRect.left = getPaddingLeft() + 0;
        batteryRect.right = getPaddingLeft() + batteryWidth - 2;
        batteryRect.top = baselineY - batteryHeight;
        batteryRect.bottom = baselineY + 2 - batteryHeight;
        canvas.drawRect(batteryRect, ReadPageConfig.getInstance().getInfoPaint());
        batteryRect.left = getPaddingLeft() + 0;
        batteryRect.right = getPaddingLeft() + 2;
        batteryRect.top = baselineY - batteryHeight;
        batteryRect.bottom = baselineY;
        canvas.drawRect(batteryRect, ReadPageConfig.getInstance().getInfoPaint());
        batteryRect.left = getPaddingLeft() + (batteryWidth - 2);
        batteryRect.right = getPaddingLeft() + batteryWidth;
        batteryRect.top = baselineY - batteryHeight;
        batteryRect.bottom = baselineY;
        canvas.drawRect(batteryRect, ReadPageConfig.getInstance().getInfoPaint());
        batteryRect.left = getPaddingLeft() + 0;
        batteryRect.right = getPaddingLeft() + (batteryWidth - 2);
        batteryRect.top = baselineY;
        batteryRect.bottom = baselineY + 2;
        canvas.drawRect(batteryRect, ReadPageConfig.getInstance().getInfoPaint());
        batteryRect.left = getPaddingLeft() + batteryWidth;
        // The nub is 3 px wide and inset 3 px from the top and bottom of the body.
        batteryRect.right = getPaddingLeft() + (batteryWidth + 3);
        batteryRect.top = baselineY + 3 - batteryHeight;
        batteryRect.bottom = baselineY - 3;
        canvas.drawRect(batteryRect, ReadPageConfig.getInstance().getInfoPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is set to the full spec sizes. viewWidth then becomes the width inside
        // the padding, and viewHeight is fixed at 50dp for baseline math, whatever the real height
        // is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        viewWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
        viewHeight = DensityUtils.dp2px(50);
    }
}
