/*
 * The theme colour and the loaded font are kept in memory, while the font path and the line
 * spacing step are kept in SpUtils. getTypeface loads the font file only when the stored path
 * differs from the one last loaded, and setFontPath clears the remembered path so the next call
 * loads again. nextLineSpacing cycles a stored index through three steps, which getLineSpacing
 * turns into a multiple.
 */
package com.nornenix.ebook.app.ui.book;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.nornenix.ebook.app.utils.SpUtils;

import java.io.File;

/**
 * The reader's text look: theme, text colour, font and line spacing. ReadPageConfig builds its
 * paints from these values.
 */
public class ThemeManager {
    static final String FONT_PATH_KEY = "SP_READ_FONT_PATH_KEY";
    private static final String LINE_SPACING_KEY = "SP_READ_LINE_SPACING_KEY";
    /** Line spacing steps, as multiples of the text size. */
    private static final float[] LINE_SPACINGS = {0.5F, 0.8F, 1.1F};
    private static final int NIGHT_TEXT_COLOR = 0xFF7A7A7A;
    private static final int DEFAULT_TEXT_COLOR = 0xFF414141;

    public enum ThemeMode { night, normal }

    private static final ThemeManager instance = new ThemeManager();
    private int textColor = DEFAULT_TEXT_COLOR;
    private Typeface typeface;
    private String fontPath;

    public static ThemeManager getInstance() {
        return instance;
    }

    /** Night gives grey text; normal gives the default colour until setTextColor picks another. */
    public void setTheme(ThemeMode mode) {
        textColor = mode == ThemeMode.night ? NIGHT_TEXT_COLOR : DEFAULT_TEXT_COLOR;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Stores the font; an empty or missing file means the system font. */
    public void setFontPath(String path) {
        SpUtils.getInstance().putString(FONT_PATH_KEY, path == null ? "" : path);
        // A null remembered path never equals the stored one (which is never null), so the next
        // getTypeface loads the font again.
        fontPath = null;
    }

    public Typeface getTypeface() {
        String path = SpUtils.getInstance().getString(FONT_PATH_KEY, "");
        if (!TextUtils.equals(path, fontPath)) {
            fontPath = path;
            // Set before loading, so a missing file or a failed load leaves the system font; the
            // failing path is remembered and not tried again until the stored path changes.
            typeface = Typeface.DEFAULT;
            try {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    typeface = Typeface.createFromFile(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    /** Moves to the next line spacing, wrapping round after the widest. */
    public void nextLineSpacing() {
        // The stored index starts at 1; stepping goes 1, 2, 0, 1.
        int index = (SpUtils.getInstance().getInt(LINE_SPACING_KEY, 1) + 1) % LINE_SPACINGS.length;
        SpUtils.getInstance().putInt(LINE_SPACING_KEY, index);
    }

    /** Line spacing as a multiple of the text size. */
    public float getLineSpacing() {
        // The modulo keeps a stored index beyond the table inside it, e.g. 4 gives 1.
        return LINE_SPACINGS[SpUtils.getInstance().getInt(LINE_SPACING_KEY, 1) % LINE_SPACINGS.length];
    }
}
