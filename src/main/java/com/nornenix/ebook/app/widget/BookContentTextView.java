/*
 * Draws one page of chapter text line by line, using the shared paints and spacing from the
 * read-page configuration. setChapter stores the chapter, its lines and its read mode. It then
 * measures the content height with the same line arithmetic that drawing uses, requests a redraw,
 * and returns the vertical space left on the page. In read mode 1 the page starts with the wrapped
 * chapter title, which pushes the body lines down. onDraw and getContentHeight must follow the
 * same spacing rules, or the returned space will not match what is drawn.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.book.ReadPageConfig;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.DensityUtils;

import java.util.Vector;

public class BookContentTextView extends View {
    private int paddingLeft;
    private float textSize;

    private Vector<String> lines;
    private String chapterName;
    private int readMode;

    private int contentHeight;

    private BookChapter bookChapter;

    public BookChapter getBookChapter() {
        return bookChapter;
    }

    public String getChapterName() {
        return chapterName;
    }

    public BookContentTextView(Context context) {
        super(context);
        initContentView();
    }

    public BookContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();
    }

    public BookContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView();
    }

    private void initContentView() {
        paddingLeft = DensityUtils.dp2px(15);
        // Holds the visible width from the configuration. It is used only as the maximum width
        // given to breakText when the title is wrapped.
        textSize = ReadPageConfig.getInstance().getVisibleWidth();
    }

    /**
     * Returns the visible height minus the content height in pixels; for example, a 1600 px
     * visible area holding 1450 px of content returns 150. If any step throws, the previous
     * contentHeight is used for the result.
     */
    public int setChapter(BookChapter bookChapter, String chapterName, boolean isFirst) {
        try {
            // When no name is passed, the name is looked up in the settings by novel id and
            // chapter id.
            this.chapterName = TextUtils.isEmpty(chapterName) ? UserSettings.getInstance().getChapterName(bookChapter.getNovelid(), bookChapter.getChapterId()) : chapterName;
            this.bookChapter = bookChapter;
            // With a null chapter, the previous lines and read mode stay in place.
            if (bookChapter != null) {
                lines = bookChapter.getValues();
                readMode = bookChapter.getReadPage();
            }
            // This must run after lines and readMode are assigned, because getContentHeight reads
            // both.
            contentHeight = getContentHeight();
            // postInvalidate, unlike invalidate, can be called from a thread other than the UI
            // thread.
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (ReadPageConfig.getInstance().getVisibleHeight() - contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a chapter with at least one line has been set.
        if (lines != null && lines.size() > 0) {
            drawLines(lines, canvas);
        }
    }

    private void drawLines(Vector<String> lines, Canvas canvas) {
        // y is the baseline of the next body line. Each step adds the same amounts that
        // getContentHeight adds.
        float y = 0;
        int lineNum = lines.size();
        if (readMode == 1) {  // the first page starts with the chapter title
            // The title starts three body lines down. One body line is the content text size plus
            // the line spacing, minus a reduction keyed on the line count as a string; for
            // example, size 48, spacing 20 and reduction 4 give 64 px per line and a title
            // baseline at 192.
            float titleY = 0 + 3 * (ReadPageConfig.getInstance().getContentPaint().getTextSize() + (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction(String.valueOf(lineNum))));
            String lineTitle = chapterName;
            y = titleY;
            if (!TextUtils.isEmpty(lineTitle)) {
                while (lineTitle.length() > 0) {
                    // breakText returns how many leading characters fit in textSize pixels. That
                    // chunk is drawn, and the loop continues with the rest of the title.
                    int nSize = ReadPageConfig.getInstance().getTitlePaint().breakText(lineTitle, true, textSize, null);
                    canvas.drawText(lineTitle.substring(0, nSize), paddingLeft, titleY, ReadPageConfig.getInstance().getTitlePaint());
                    lineTitle = lineTitle.substring(nSize);
                    // titleY advances by the title text size plus 5dp, while y advances by one
                    // body line, so the two positions move apart as the title wraps.
                    titleY = titleY + (ReadPageConfig.getInstance().getTitlePaint().getTextSize() + DensityUtils.dpToPxFloat(5));
                    // the body text start moves down by one body line per title line
                    y = y + (ReadPageConfig.getInstance().getContentPaint().getTextSize() + (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction(String.valueOf(lineNum))));
                }
            }
        }
        for (int i = 0; i < lineNum; i++) {
            String line = lines.get(i);
            // A "LOAD_FAILED" entry ends drawing; neither it nor any later line is drawn.
            if ("LOAD_FAILED".equals(line)) break;
            // The text size is added before drawing, so the glyphs, which rise above their
            // baseline, stay inside the line's slot.
            y += ReadPageConfig.getInstance().getContentPaint().getTextSize();
            canvas.drawText(line, paddingLeft, y, ReadPageConfig.getInstance().getContentPaint());
            y += (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction(String.valueOf(lineNum)));
            // Extra paragraph spacing is added below any line after the first that starts with a
            // space.
            if (line.startsWith(" ") && i > 0) {
                y += ReadPageConfig.getInstance().getParagraphSpacing();
            }
        }
    }

    /**
     * Repeats the layout of drawLines without drawing and returns the height truncated to an int.
     * lines must already be set; if it is null this throws, and setChapter catches the exception.
     */
    private int getContentHeight() {
        float y = 0;
        int lineNum = lines.size();
        if (readMode == 1) {  // the first page starts with the chapter title
            // y jumps straight to the title start. Each wrapped title line then adds a title step
            // (text size plus 5dp) and one body line step.
            y = 0 + 3 * (ReadPageConfig.getInstance().getContentPaint().getTextSize() + (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction(String.valueOf(lineNum))));
            String lineTitle = chapterName;
            if (!TextUtils.isEmpty(lineTitle)) {
                while (lineTitle.length() > 0) {
                    int nSize = ReadPageConfig.getInstance().getTitlePaint().breakText(lineTitle, true, textSize, null);
                    lineTitle = lineTitle.substring(nSize);
                    y = y + (ReadPageConfig.getInstance().getTitlePaint().getTextSize() + DensityUtils.dpToPxFloat(5));
                    y = y + (ReadPageConfig.getInstance().getContentPaint().getTextSize() + (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction(String.valueOf(lineNum))));
                }
            }
        }
        for (int i = 0; i < lineNum; i++) {
            String line = lines.get(i);
            if ("LOAD_FAILED".equals(line)) break;
            // One body line here is text size plus line spacing minus the reduction, the same
            // total that drawLines adds in two parts.
            y = y + ReadPageConfig.getInstance().getContentPaint().getTextSize() + (ReadPageConfig.getInstance().getLineSpacing() - ReadPageConfig.getInstance().getSpacingReduction(String.valueOf(lineNum)));
            if (line.startsWith(" ") && i > 0) {
                y += ReadPageConfig.getInstance().getParagraphSpacing();
            }
        }
        return (int) y;
    }
}
