package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornenix.ebook.app.ad.AdItem;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {
    private String host;

    @Before
    public void attach() {
        host = BackendServer.attach();
    }

    @Test
    public void storePageAndChapterTextComeFromTheStandIn() {
        assertEquals(host, ApiUrls.getBaseUrl());
        List<AdItem> banners = GsonDataHelper.formStoreBanners(DownloadManager.fetchJson(ApiUrls.getBannerUrl(), true, true));
        assertEquals("book", banners.get(0).getType());

        JSONArray sections = DownloadManager.fetchJson(ApiUrls.getPortalUrl(), true, true).optJSONArray("data");
        assertEquals("Blockbuster recommended", sections.optJSONObject(0).optString("Category"));
        List<Book> books = GsonDataHelper.formClassListToBook(sections.optJSONObject(0).optJSONArray("Books"));
        assertEquals("Moonblade Pavilion", books.get(0).getName());

        Book book = GsonDataHelper.formBook(DownloadManager.fetchJson(ApiUrls.getBookInfoUrl(books.get(0).getId()), true));
        assertEquals("Fantasy", book.getCName());
        JSONObject chapter = DownloadManager.fetchJson(ApiUrls.getBookChapterUrl(book.getId(), book.getFirstChapterId()), true).optJSONObject("data");
        assertEquals("Chapter 1 The Early Door", chapter.optString("name"));
        assertTrue(chapter.optString("content").startsWith("The pavilion door opened at noon"));
    }
}
