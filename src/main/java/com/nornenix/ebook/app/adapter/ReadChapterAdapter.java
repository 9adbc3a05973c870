/*
 * Binds each BookChapter page of the reader to one content row inside the paging
 * RecyclerViewPager. It sets the chapter title, hands the page to ReadContentLayout with a flag
 * for the end-of-chapter ad, and sets up the page-number view. Ad availability and the size values
 * are read once in the constructor, while the mode flags are set through setters before binding.
 * The page-number view is tagged with a string built from the chapter's page state, so refreshPage
 * can find it again later in the pager. release frees the shared insert-ad manager when the reader
 * closes.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.InsertAdManager;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.widget.BookPageTextView;
import com.nornenix.ebook.app.widget.BookTitleTextView;
import com.nornenix.ebook.app.widget.ReadContentLayout;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

public class ReadChapterAdapter extends BaseRecyclerAdapter<BookChapter> {

    private int contentPadding;
    private RecyclerViewPager viewPager;
    /**
     * When set, the page-number strip is resized during binding to leave room for a bottom banner.
     */
    private boolean fullPageMode;
    /**
     * Passed through to ReadContentLayout.bindChapter; this adapter does not read it otherwise.
     */
    private boolean pageOrientationFlag;
    private LinearLayout.LayoutParams pageLayoutParams;
    private RelativeLayout.LayoutParams centerParams;
    private boolean adsEnabled;
    private int extraHeight;
    private int bottomPadding;

    /**
     * The pager is kept only so refreshPage can search its views by tag.
     */
    public ReadChapterAdapter(Context context, RecyclerViewPager viewPager) {
        super(context);
        this.viewPager = viewPager;
        if (centerParams == null) {
            centerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // Read once here, so a later change to AdConfig does not reach an adapter that already
        // exists.
        adsEnabled = AdConfig.getInstance().isEnabled();
        contentPadding = DensityUtils.dp2px(15);
        extraHeight = DensityUtils.dp2px(30);
        // This is the banner height taken from the ad config, used as the bottom padding in
        // full-page mode.
        bottomPadding = AdConfig.getInstance().getBannerHeight();
    }

    public void setFullPageMode(boolean enable) {
        fullPageMode = enable;
    }

    public void setPageOrientation(boolean enable) {
        pageOrientationFlag = enable;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_read_list_content_layout;
    }

    @Override
    public void convertItem(BaseViewHolder helper, int position, BookChapter book) {
        String chapterName = book.getChapterName();
        if (TextUtils.isEmpty(chapterName)) {
            // An empty chapter name falls back to the name UserSettings holds for this novel and
            // chapter id.
            chapterName = UserSettings.getInstance().getChapterName(book.getNovelid(), book.getChapterId());
        }
        final BookTitleTextView titleText = helper.getView(R.id.book_read_chapter_name_txt);
        titleText.setText(chapterName);

        // 广告开启且处于章节最后一页
        boolean toBottomAd = adsEnabled && isLastPage(book);
        ReadContentLayout contentLayout = helper.getView(R.id.book_read_content_layout);
        contentLayout.bindChapter(book, chapterName, toBottomAd, pageOrientationFlag);

        final BookPageTextView pageTxt = (BookPageTextView) helper.getView(R.id.book_read_slide_page_txt);
        // The tag must be set before any refreshPage call for this page, or the lookup finds
        // nothing.
        pageTxt.setTag(pageTag(book));
        pageTxt.setPageInfo(book.getReadPage(), book.getAllPage());
        if (fullPageMode) {
            // The strip height is the banner height plus 30dp. With a 150px banner at density 3 it
            // becomes 150 + 90 = 240px, with 150px of bottom padding keeping the page number above
            // the banner.
            pageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomPadding + extraHeight);
            pageTxt.setLayoutParams(pageLayoutParams);
            pageTxt.setPadding(contentPadding, 0, contentPadding, bottomPadding);
        }

        // Page mode 1 hides both the title and the page number; every other mode shows them. Both
        // directions are set because holders are recycled.
        if (UserSettings.getInstance().getPageMode() == 1) {
            if (titleText.getVisibility() != View.GONE) {
                titleText.setVisibility(View.GONE);
            }
            if (pageTxt.getVisibility() != View.GONE) {
                pageTxt.setVisibility(View.GONE);
            }
        } else {
            if (titleText.getVisibility() != View.VISIBLE) {
                titleText.setVisibility(View.VISIBLE);
            }
            if (pageTxt.getVisibility() != View.VISIBLE) {
                pageTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshPage(BookChapter book) {
        // Nothing happens when no view carries the tag, for example when the page is off screen or
        // its read or total page changed after binding.
        BookPageTextView bookPageTextView = (BookPageTextView) viewPager.findViewWithTag(pageTag(book));
        if (bookPageTextView != null) {
            bookPageTextView.invalidate();
        }
    }

    /**
     * Page mode 2 never counts as a last page. Otherwise the chapter needs more than one page and
     * must be on its final page: page 5 of 5 is true, while page 1 of 1 is false.
     */
    private boolean isLastPage(BookChapter book) {
        return UserSettings.getInstance().getPageMode() != 2 ?
                book.getAllPage() > 1 && (book.getReadPage() == book.getAllPage()) : false;
    }

    private String pageTag(BookChapter book) {
        // Chapter name "Ch1", id 42, 10 pages, page 3 gives "Ch1==42=10=3=BookPageTextView".
        return book.getChapterName() + "==" + book.getChapterId() + "=" + book.getAllPage() + "=" + book.getReadPage() + "=BookPageTextView";
    }

    public void release() {
        // This releases the app-wide InsertAdManager singleton, not anything owned by this
        // adapter.
        InsertAdManager.getInstance().release();
    }
}
