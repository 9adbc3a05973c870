package com.nornenix.ebook.app.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookDaoTest {

    private final BookDao dao = new BookDao();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LitePal.initialize(context);
    }

    private static Book book(String id, String name) {
        Book book = new Book();
        book.setId(id);
        book.setName(name);
        book.setAuthor("Ann Writer");
        book.setFirstChapterId("c1");
        return book;
    }

    @Test
    public void savesFindsUpdatesAndDeletesACollectBook() {
        dao.saveBook(context, book("b1", "First Book"), false);
        CollectBook saved = dao.findCollectBook("b1");
        assertEquals("First Book", saved.getName());
        assertEquals("c1", saved.getFirstChapterId());
        assertFalse(saved.isNew());

        dao.saveToShelf(null, book("b1", "First Book"), "c5", "Chapter 5", 3, false);
        ContentValues values = new ContentValues();
        values.put("isNew", true);
        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", "b1");
        CollectBook updated = dao.findCollectBook("b1");
        assertEquals("c5", updated.getReadChapterId());
        assertEquals(3, updated.getReadPage());
        assertTrue(updated.isNew());
        assertEquals(1, dao.findAllCollectBooks().size());

        dao.removeFromShelf(null, "b1");
        assertNull(dao.findCollectBook("b1"));
        assertTrue(dao.findAllCollectBooks().isEmpty());
    }

    @Test
    public void aShelvedBookIsFoundByItsIdAndKeepsItsProgress() {
        assertNull(dao.findCollectBook("b2"));
        dao.addToShelf(null, book("b2", "Second Book"), false);
        dao.saveToShelf(null, book("b2", "Second Book"), "c9", "Chapter 9", 0, false);
        dao.saveBook(context, book("b2", "Second Book"), false);

        assertEquals("Second Book", dao.findCollectBook("b2").getName());
        assertEquals("c9", dao.findCachedChapter("b2"));
        assertEquals("b2", dao.findCollectBookByName("Second Book", "Ann Writer").getCollectId());
        assertNull(dao.findCollectBook("b3"));
        assertEquals(1, dao.findRemoteBooks().size());
        assertTrue(dao.findLocalBooks().isEmpty());
    }
}
