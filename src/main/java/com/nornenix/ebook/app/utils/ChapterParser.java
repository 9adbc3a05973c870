/*
 * Narrows a page to the chapter body with the source's regular expression, strips what the
 * replacement pattern matches, then removes HTML tags; it never returns null.
 */
package com.nornenix.ebook.app.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cuts a chapter's text out of a source page with the rules of the source.
 */
public class ChapterParser {

    /**
     * regRule selects the chapter text (its first group, or the whole match); matches of the
     * replacement pattern are then removed, and so are the remaining HTML tags.
     */
    public static String parse(String content, String regRule, String replacement) {
        if (content == null) {
            return "";
        }
        if (!TextUtils.isEmpty(regRule)) {
            // DOTALL lets "." cross line breaks, so one match can span a chapter of many lines.
            Matcher m = Pattern.compile(regRule, Pattern.DOTALL).matcher(content);
            if (m.find()) {
                // Only the first match counts; when none matches, the whole content is kept and
                // goes on to cleaning.
                content = m.groupCount() > 0 ? m.group(1) : m.group();
            }
        }
        if (!TextUtils.isEmpty(replacement)) {
            // replacement is a regular expression, not literal text, so characters such as "." or
            // "(" carry their regex meaning.
            content = content.replaceAll(replacement, "");
        }
        // Removes only the tags: with "<p>Hi&nbsp;</p>" the text "Hi&nbsp;" stays, entity and all.
        return content.replaceAll("<[^>]+>", "");
    }
}
