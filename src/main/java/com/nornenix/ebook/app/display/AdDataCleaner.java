/*
 * Singleton with three separate jobs: emptying the ad SDK's in-memory ads, launching the reader
 * for a shelf book, and turning a local TXT file into a chapter list. parseLocalBook reads the
 * file, decides once whether any line is a heading, and then either splits at headings or cuts
 * fixed-size parts. addChapter writes each chapter's text to its own numbered file and links the
 * ChapterBean to its neighbours by index.
 */
package com.nornenix.ebook.app.display;

import android.content.Context;
import android.content.Intent;

import com.nornenix.ebook.app.app.AppGlobals;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.CharsetUtils;
import com.nornenix.ebook.app.utils.FilePathUtils;
import com.nornenix.ebook.app.utils.FileSizeUtils;
import com.nornenix.ebook.app.utils.FileUtils;
import com.xyz.mobads.sdk.AdManager;

import java.io.File;
import java.util.LinkedList;
import java.util.regex.Pattern;

/** Clears cached ad data; also opens local books and splits their text into chapters. */
public class AdDataCleaner {
    private static final AdDataCleaner instance = new AdDataCleaner();
    /** A heading line such as "第十二章 ...", "Chapter 12 ..." or "序章". */
    private static final Pattern HEADING = Pattern.compile("^\\s*(第[0-9零〇一二三四五六七八九十百千万两]+[章节回卷集部篇].{0,30}|(chapter|CHAPTER|Chapter)\\s+[0-9IVXLC]+.{0,40}|序章|楔子|序言|尾声)\\s*$");
    /** Text without headings is cut into parts of about this many characters. */
    private static final int PART_SIZE = 8000;

    public static AdDataCleaner getInstance() {
        return instance;
    }

    /** Drops the ad lists the house ad SDK keeps in memory. The context may be null. */
    public void clean(Context context) {
        AdManager.getInstance().clearAdCacheAds();
    }

    /** Opens a local book in the reader; may be called from any thread. */
    public void openBook(CollectBook book) {
        // The application context is used, so a book can be opened without any Activity at hand.
        Intent intent = new Intent(AppGlobals.getApplication(), BookReadActivity.class);
        intent.putExtra("collectBook", book);
        // The application context is not an Activity, and starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppGlobals.getApplication().startActivity(intent);
    }

    /**
     * Splits a TXT file into chapters at heading lines and writes each chapter to
     * <book cache>/<bookId>/1/<oid>.txt, oids counting from "0". Text before the first heading
     * becomes a chapter named after the book. An unreadable file gives an empty list.
     */
    public LinkedList<ChapterBean> parseLocalBook(String bookId, String filePath, String name, String startChapterId) {
        // The charset is detected per file instead of assumed, so the text decodes the way it was
        // stored.
        String text = FileUtils.readText(new File(filePath), CharsetUtils.detectFileCharset(filePath));
        LinkedList<ChapterBean> chapters = new LinkedList<>();
        String dir = FilePathUtils.getBookCachePath() + "/" + bookId + "/1";
        // Splits on CRLF, LF or a lone CR; \r\n is tried first, so a Windows line end gives one
        // break instead of an extra empty line. split drops trailing empty strings.
        String[] lines = text.split("\r\n|\n|\r");
        // A single heading anywhere in the file switches the whole file to heading mode; otherwise
        // it is cut into PART_SIZE parts.
        boolean hasHeadings = false;
        for (String line : lines) {
            if (isHeading(line)) {
                hasHeadings = true;
                break;
            }
        }
        // In part mode the first chapter is numbered from the start, giving "<name> 1".
        String title = hasHeadings ? name : name + " 1";
        StringBuilder content = new StringBuilder();
        for (String line : lines) {
            // A heading closes the chapter built so far under the previous title and becomes the
            // next title. The heading line itself is never written into chapter text.
            if (hasHeadings && isHeading(line)) {
                addChapter(chapters, bookId, dir, title, content);
                title = line.trim();
                continue;
            }
            content.append(line).append('\n');
            // A part closes at the first line that brings the buffer to PART_SIZE or more, so
            // lines are never split. With 7990 chars buffered, a 20-char line plus its newline
            // makes 8011, and the part closes at 8011.
            if (!hasHeadings && content.length() >= PART_SIZE) {
                addChapter(chapters, bookId, dir, title, content);
                // After a part is added, size() + 1 is the next number: one stored part gives
                // "<name> 2". If addChapter skipped a blank buffer, size does not grow and the
                // same name is reused.
                title = name + " " + (chapters.size() + 1);
            }
        }
        // Flushes the remaining buffer; without this the text after the last heading or part
        // boundary would be lost.
        addChapter(chapters, bookId, dir, title, content);
        if (!chapters.isEmpty()) {
            // addChapter always points nid at index + 1, so the final chapter is rewritten to
            // "-1". A file with only blank text leaves the list empty and this step is skipped.
            chapters.getLast().setNid("-1");
        }
        return chapters;
    }

    private boolean isHeading(String line) {
        // The length check runs first, so lines of 60 or more characters never reach the regex.
        // matches() requires the whole line to fit the pattern, surrounding whitespace included.
        return line.length() < 60 && HEADING.matcher(line).matches();
    }

    private void addChapter(LinkedList<ChapterBean> chapters, String bookId, String dir, String title, StringBuilder content) {
        // A blank buffer adds no chapter but is still cleared, so nothing carries over into the
        // next chapter and indices stay contiguous.
        if (content.toString().trim().isEmpty()) {
            content.setLength(0);
            return;
        }
        // index equals the number of chapters already added, so oids run 0, 1, 2 with no gaps.
        int index = chapters.size();
        ChapterBean chapter = new ChapterBean();
        chapter.setOid(String.valueOf(index));
        // The first chapter has no predecessor and gets "-1"; chapter 3 gets pid "2" and nid "4".
        chapter.setPid(index == 0 ? "-1" : String.valueOf(index - 1));
        chapter.setNid(String.valueOf(index + 1));
        chapter.setName(title);
        chapter.setNovelId(bookId);
        chapter.setPosition(index);
        chapter.setHasContent(true);
        // The file name uses the same index as the oid, so chapter "5" is read from dir/5.txt.
        FileSizeUtils.writeFile(dir, index + ".txt", content.toString());
        chapters.add(chapter);
        // The caller keeps using the same StringBuilder, so it is emptied here for the next
        // chapter.
        content.setLength(0);
    }
}
