/*
 * A single shared instance holds three reusable Paint objects and the page size. Each paint getter
 * re-applies the current text size, colour and typeface before returning its Paint, so callers
 * share, and overwrite, the same object. Text size is stored through SpUtils under one key,
 * default 18; line spacing, spacing reduction and the visible area derive from it and from the
 * size set by setPageSize.
 */
package com.nornenix.ebook.app.ui.book;

import android.graphics.Paint;

import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.SpUtils;

/**
 * Page metrics and paints of the reader. Text size (sp) is stored here; colour, font and line
 * spacing come from ThemeManager. The page size is the one the page factory was given.
 */
public class ReadPageConfig {
    private static final String TEXT_SIZE_KEY = "SP_READ_TEXT_SIZE_KEY";
    private static final ReadPageConfig instance = new ReadPageConfig();

    private final Paint contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width, height;

    public static ReadPageConfig getInstance() {
        return instance;
    }

    private ReadPageConfig() {
        // Bold is set once here; apply() never touches it, so the title paint stays bold.
        titlePaint.setFakeBoldText(true);
    }

    /** Body text size in sp, 12 to 40. */
    public int getTextSize() {
        // 18 is the size until one has been stored.
        return SpUtils.getInstance().getInt(TEXT_SIZE_KEY, 18);
    }

    public void changeTextSize(int delta) {
        // Clamped to 12–40: 38 + 4 gives 40, and 12 − 2 stays 12.
        SpUtils.getInstance().putInt(TEXT_SIZE_KEY, Math.max(12, Math.min(40, getTextSize() + delta)));
    }

    /** The size of the page area (title and page label included). */
    void setPageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private Paint apply(Paint paint, float sizeSp) {
        // Size, colour and typeface are re-read on every call, so a change in ThemeManager shows
        // on the next getter call.
        paint.setTextSize(DensityUtils.dpToPxFloat(sizeSp));
        paint.setColor(ThemeManager.getInstance().getTextColor());
        paint.setTypeface(ThemeManager.getInstance().getTypeface());
        return paint;
    }

    public Paint getContentPaint() {
        return apply(contentPaint, getTextSize());
    }

    public Paint getTitlePaint() {
        // The title is 1.3 times the body size; a body of 18 gives 23.4.
        return apply(titlePaint, getTextSize() * 1.3F);
    }

    /** Page label, battery and clock. */
    public Paint getInfoPaint() {
        // A fixed 12, unaffected by the body text size.
        return apply(infoPaint, 12);
    }

    /** Space between two lines, in px. */
    public float getLineSpacing() {
        // The text size in px times ThemeManager's factor. For example, 36 px text and a factor of
        // 0.5 give 18 px.
        return DensityUtils.dpToPxFloat(getTextSize()) * ThemeManager.getInstance().getLineSpacing();
    }

    /**
     * How much each line gap shrinks so that a page of lineKey lines fits the visible height; 0 when
     * it fits (or lineKey is no number).
     */
    public float getSpacingReduction(String lineKey) {
        int lines;
        try {
            lines = Integer.parseInt(lineKey);
        } catch (NumberFormatException e) {
            return 0;
        }
        // over is the page's needed height less the visible height. For example, 20 lines of 36 px
        // text plus 18 px spacing need 1080 px; with 1000 px visible, over is 80, so each gap
        // shrinks by 4 px.
        float over = lines * (DensityUtils.dpToPxFloat(getTextSize()) + getLineSpacing()) - getVisibleHeight();
        // A zero or negative line count returns 0, which also keeps the division away from zero.
        return lines > 0 && over > 0 ? over / lines : 0;
    }

    /** Extra space below a paragraph's first line. */
    public float getParagraphSpacing() {
        // A quarter of the line spacing; 18 px spacing gives 4.5 px.
        return getLineSpacing() / 4;
    }

    /** Width of a text line: the page width less 15dp on each side. */
    public float getVisibleWidth() {
        // Before setPageSize gives a width, the screen width is used instead.
        return (width > 0 ? width : DensityUtils.getScreenWidth()) - DensityUtils.dpToPxFloat(30);
    }

    /** Height for text: the page height less the 30dp title and 30dp page label, and a small margin. */
    public float getVisibleHeight() {
        // 68 dp covers the 30 dp title, the 30 dp page label and an 8 dp margin. Unlike the width
        // there is no fallback, so the result is negative until a height is set.
        return height - DensityUtils.dpToPxFloat(68);
    }
}
