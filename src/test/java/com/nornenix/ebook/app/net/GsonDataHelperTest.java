/*
 * Checks that GsonDataHelper maps server JSON onto Book beans. One test passes a whole detail
 * response, with its status and data object, to formBook. The other passes only the BookList
 * array, taken out of a page's data object, to formClassListToBook. Both run under Robolectric
 * with the plain Application in place of the app's own.
 */
package com.nornenix.ebook.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GsonDataHelperTest {

    @Test
    public void bookDetailComesFromData() throws Exception {
        // formBook gets the whole response and not just data, so it has to unwrap data itself; it
        // also maps the nested BookVote object and the SameUserBooks array.
        Book book = GsonDataHelper.formBook(new JSONObject("{\"status\":1,\"data\":{\"Id\":\"7\",\"Name\":\"Sea\",\"CName\":\"Adventure\","
                + "\"Desc\":\"d\",\"FirstChapterId\":\"70\",\"LastChapter\":\"Ch 9\",\"BookVote\":{\"Score\":8.5},"
                + "\"SameUserBooks\":[{\"Id\":\"8\",\"Name\":\"Hill\",\"Author\":\"Ann\"}]}}"));
        assertEquals("7", book.getId());
        assertEquals("Sea", book.getName());
        assertEquals("Adventure", book.getCName());
        assertEquals("70", book.getFirstChapterId());
        assertEquals(8.5f, book.getBookVote().getScore(), 0f);
        assertEquals("Ann", book.getSameUserBooks().get(0).getAuthor());
        // The JSON has no item type field, so the 1 comes from formBook or from Book's own
        // default.
        assertEquals(1, book.getItemType());
    }

    @Test
    public void bookListPage() throws Exception {
        JSONObject page = new JSONObject("{\"data\":{\"HasNext\":true,\"BookList\":["
                + "{\"Id\":\"1\",\"Name\":\"A\",\"Author\":\"X\",\"Img\":\"a.jpg\"},{\"Id\":\"2\",\"Name\":\"B\",\"Score\":\"7.5\"}]}}");
        List<Book> books = GsonDataHelper.formClassListToBook(page.getJSONObject("data").getJSONArray("BookList"));
        assertEquals(2, books.size());
        assertEquals("X", books.get(0).getAuthor());
        assertEquals("a.jpg", books.get(0).getImg());
        // Score arrives as the JSON string "7.5" and reads back as the float 7.5f, so numeric
        // strings are converted.
        assertEquals(7.5f, books.get(1).getScore(), 0f);
        // A Score that cannot be read as a number ("none") makes the whole result null; the bad
        // entry is not simply skipped.
        assertNull(GsonDataHelper.formClassListToBook(new JSONArray("[{\"Score\":\"none\"}]")));
    }
}
