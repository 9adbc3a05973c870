/*
 * Shows the page reached at the end of a book: a three-column grid of recommended books under a
 * header with a featured book list and an optional banner, with native ad footers below. onCreate
 * picks the night or day layout from the intent extras. setupAdapter then builds the adapter, adds
 * the header and footers, and starts loadBookList on a background executor. The fetched JSON fills
 * the header card from its first data element and the grid from its second, each applied on the UI
 * thread. Flags in AdConfig decide which ad objects exist, and those objects follow the activity
 * through onResume, onPause and onDestroy.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.FeedAdManager;
import com.nornenix.ebook.app.ad.BookListAdManager;
import com.nornenix.ebook.app.ad.ReadEndAdManager;
import com.nornenix.ebook.app.ad.ShelfAdManager;
import com.nornenix.ebook.app.adapter.BookShelfGridAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.display.ReadSettings;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookReadEndActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private BookShelfGridAdapter adapter;
    private LinearLayout bookListLayout;
    private TextView bookListName;
    private ImageView bookListImage;
    private TextView bookListDesc;
    private View headerView;
    /**
     * True when either the night or the eye extra is set; it chooses the layouts and is passed to
     * the adapter.
     */
    private boolean isNightMode;
    /**
     * topAd and bottomAd stay null when their AdConfig flags are off, which is why the lifecycle
     * methods check them.
     */
    private BookListAdManager topAd;
    private FeedAdManager bottomAd;
    private View adContainer;
    private ShelfAdManager adLoader;
    /**
     * Extra grid entry of item type 2. It is created only when the cover-last ad flag is on and is
     * slotted in as the second item.
     */
    private Book placeholderBook;
    /**
     * Book-list object from the first element of the fetched data. It is set on the background
     * thread and read later by the header image click.
     */
    private JSONObject bookListJson;

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isNight = intent.getBooleanExtra("isNight",false);
        boolean isEye = intent.getBooleanExtra("isEye",false);
        // Eye mode uses the night layouts too.
        isNightMode = isNight || isEye;
        if (isNightMode){
            setContentView(R.layout.activity_book_readend_night);
            // The header is inflated without a parent, so its child views are looked up through
            // headerView, not through the activity.
            headerView = View.inflate(this, R.layout.include_read_end_header_night_view, null);
        } else {
            setContentView(R.layout.activity_book_readend);
            headerView = View.inflate(this, R.layout.include_read_end_header_view, null);
            // Dark status bar icons are requested only on the light layout, and only where
            // ImmersionBar reports support.
            if (ImmersionBar.isSupportStatusBarDarkFont()){
                mImmersionBar.statusBarDarkFont(true).init();
            }
        }
        initViews();
        setupAdapter();
    }

    private void initViews(){
        recyclerView = findViewById(R.id.bookreadend_recyclerview);
        // Three columns in a vertical staggered grid.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        bookListLayout = headerView.findViewById(R.id.booklist_layout);
        bookListName = headerView.findViewById(R.id.item_book_city_blist_name);
        bookListImage = headerView.findViewById(R.id.item_book_city_blist_image);
        bookListDesc = headerView.findViewById(R.id.item_book_city_blist_desc);
        headerView.findViewById(R.id.read_end_recomment).setOnClickListener(clickListener);
        findViewById(R.id.read_end_back).setOnClickListener(clickListener);
        findViewById(R.id.read_end_search).setOnClickListener(clickListener);
        findViewById(R.id.book_readend_to_bookshelf_bt).setOnClickListener(clickListener);
        findViewById(R.id.book_readend_to_bookcity_bt).setOnClickListener(clickListener);
    }

    /**
     * The adapter must exist and be attached before the header and footer views are added to it.
     */
    private void setupAdapter(){
        adapter = new BookShelfGridAdapter(this, isNightMode);
        recyclerView.setAdapter(adapter);
        addHeaderView();
        addFooterAds();
        loadBookList();
        adapter.setOnItemClickListener(this);
    }

    private void addHeaderView(){
        adapter.addHeaderView(headerView);
        // The banner is loaded as soon as the header is attached because its container lives
        // inside the header.
        loadAd();
    }

    private void addFooterAds(){
        // Each footer is added only when its AdConfig flag is on. The block-native footer hides
        // its top view and recolors its title bar before its ad is shown.
        if (AdConfig.getInstance().isBlockNativeShown()){
            View blockNativeView = View.inflate(this, R.layout.include_blocknative_adlist_layout, null);
            adapter.addFooterView(blockNativeView);
            blockNativeView.findViewById(R.id.include_blocknative_topview).setVisibility(View.GONE);
            blockNativeView.findViewById(R.id.include_blocknative_titleview).setBackgroundColor(ResourceUtils.getColor(R.color.color_CDC5B8));
            addTopAd(blockNativeView);
        }
        if (AdConfig.getInstance().isGdtStswShown()){
            View bottomNativeView = View.inflate(this, R.layout.include_gdtstsw_adlist_layout, null);
            adapter.addFooterView(bottomNativeView);
            addBottomAd(bottomNativeView);
        }
    }

    private void loadBookList(){
        // Runs the network fetch off the UI thread; every view change is posted back through
        // runOnUiThread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result skips both sections but still reaches the chapter-end call
                    // below.
                    JSONObject jsonObject = DownloadManager.fetchJson(ApiUrls.getRecommendUrl(), true, true);
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0){
                            // Element 0 holds the featured book list under BookList; if it or that
                            // key is missing, the header card stays hidden.
                            final JSONObject booklistObject = jsonArray.optJSONObject(0);
                            if (booklistObject != null){
                                bookListJson = booklistObject.optJSONObject("BookList");
                                if (bookListJson != null){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                bookListLayout.setVisibility(View.VISIBLE);
                                                bookListName.setText(bookListJson.optString("Title"));
                                                ImageLoaderHelper.displayImageWithPlaceholder(bookListJson.optString("ImgUrl"), bookListImage, R.drawable.land_default_cover);
                                                bookListImage.setOnClickListener(clickListener);
                                                if (bookListDesc != null){
                                                    bookListDesc.setText(bookListJson.optString("Description"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            // Element 1 holds the grid books; this runs even when element 0 was
                            // absent.
                            final JSONObject booksObject = jsonArray.optJSONObject(1);
                            if (booksObject != null) {
                                final List<Book> books = GsonDataHelper.formClassListToBook(booksObject.optJSONArray("Books"));
                                if (books != null) {
                                    for (Book book : books) {
                                        // Every fetched book is marked item type 1, while the
                                        // placeholder uses type 2.
                                        book.setItemType(1);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (AdConfig.getInstance().isCoverLastShown()){
                                                    placeholderBook = new Book();
                                                    placeholderBook.setItemType(2);
                                                }
                                                // The size check keeps add(1, …) from throwing on an
                                                // empty list. Example: fetched books A, B, C with
                                                // the flag on become A, placeholder, B, C; a single
                                                // book A becomes A, placeholder.
                                                if (books.size() > 0 && placeholderBook != null){
                                                    books.add(1,placeholderBook);
                                                }
                                                // Replaces the grid data with the fetched list.
                                                adapter.setNewData(books);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try block, so the chapter-end ad manager is notified whether
                // the fetch succeeded, returned nothing or threw.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReadEndAdManager.getInstance().onChapterEnd(BookReadEndActivity.this);
                    }
                });
            }
        });
    }

    private void loadAd(){
        if (AdConfig.getInstance().isBannerReadOverShown()){
            // The loader is created once and reused if loadAd runs again.
            if (adLoader == null){
                adLoader = new ShelfAdManager();
            }
            adContainer = headerView.findViewById(R.id.adview_layout);
            adContainer.setVisibility(View.VISIBLE);
            adLoader.loadAds(this, adContainer, AdConfig.getInstance().getBannerReadOver(), adListener);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read through this activity's adapter field rather than the callback
        // parameter; a null item starts nothing.
        Book book = this.adapter.getItem(position);
        if (book != null){
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("book",book);
            AppNavigator.getInstance().startActivity(this, intent);
        }
    }

    private void addTopAd(View blockNativeView){
        topAd = new BookListAdManager();
        topAd.showInView(this, blockNativeView);
    }

    private void addBottomAd(View bottomNativeView){
        bottomAd = new FeedAdManager();
        bottomAd.loadAds(this, bottomNativeView);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Handles the back, search, shelf, city, book-list image and recommend clicks, all
            // routed through this single listener.
            switch (v.getId()) {
                case R.id.read_end_back:
                    finish();
                    break;
                case R.id.read_end_search:
                    BookSearchActivity.start((Context) BookReadEndActivity.this);
                    break;
                // The bookshelf and book-city buttons both open MainActivity with a type extra,
                // 1001 for the shelf and 1002 for the city. Each then finishes this page so it is
                // not left in the back stack.
                case R.id.book_readend_to_bookshelf_bt:
                    Intent intent = new Intent(BookReadEndActivity.this, MainActivity.class);
                    intent.putExtra("type", 1001);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.book_readend_to_bookcity_bt:
                    Intent cityIntent = new Intent(BookReadEndActivity.this, MainActivity.class);
                    cityIntent.putExtra("type", 1002);
                    startActivity(cityIntent);
                    finish();
                    break;
                // The list image gets this listener only once the book list has loaded, and the
                // null check covers a click before that.
                case R.id.item_book_city_blist_image:
                    if (bookListJson != null){
                        Intent listIntent = new Intent(BookReadEndActivity.this, BookListDetailActivity.class);
                        BookElement bookElement = new BookElement();
                        bookElement.setListId(bookListJson.optString("ListId"));
                        bookElement.setTitle(bookListJson.optString("Title"));
                        listIntent.putExtra("bookElement",bookElement);
                        AppNavigator.getInstance().startActivity(BookReadEndActivity.this, listIntent);
                    }
                    break;
                case R.id.read_end_recomment:
                    String categoryName = ResourceUtils.getString(R.string.rank_category_recommend);
                    // Any user not marked male gets the lady ranking.
                    String type = !UserSettings.getInstance().isMale() ? "lady" : "man";
                    ShareHelper.openRankList(BookReadEndActivity.this, categoryName, type, "commend");
                    break;
                default:
                    break;
            }
        }
    };

    private AdCloseListener adListener = new AdCloseListener() {
        @Override
        public void onAdEvent(int eventType) {
            // Only event code 41 is handled: the banner is hidden, AdConfig records it as closed,
            // and the loader is released. Other codes are ignored.
            switch (eventType){
                case 41:
                    adContainer.setVisibility(View.GONE);
                    AdConfig.getInstance().bannerReadOverClosed = true;
                    if (adLoader != null){
                        adLoader.destroy();
                    }
                    break;
            }
        }
    };

    // Volume up leaves this page; volume down is consumed without action
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getRepeatCount() == 0){

                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only the first key-down, with a repeat count of zero, finishes the page, so
                // holding the key does not call finish again.
                if (event.getRepeatCount() == 0){
                    finish();
                }
                break;
            default:
                return super.onKeyDown(keyCode,event);
        }
        // Returning true consumes both volume keys, so they do not change the system volume on
        // this page.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up for both volume keys is consumed as well, matching onKeyDown; all other keys go
        // to the default handler.
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;
            default:
                return super.onKeyUp(keyCode,event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is set in onCreate, while the ad managers may be null when their flags were off.
        if (adapter != null){
            adapter.resumeAds();
        }
        if (topAd != null){
            topAd.resume();
        }
        if (bottomAd != null){
            bottomAd.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null){
            adapter.pauseAds();
        }
        if (topAd != null){
            topAd.pause();
        }
        if (bottomAd != null){
            bottomAd.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared read-end ad manager is reset before the superclass teardown.
        ReadEndAdManager.getInstance().reset();
        super.onDestroy();
        // Releases the ads held by the adapter and by both footers.
        if (adapter != null){
            adapter.destroyAds();
        }
        if (topAd != null){
            topAd.destroy();
        }
        if (bottomAd != null){
            bottomAd.destroy();
        }
        // Clears the global immersion-read flag in ReadSettings when this page goes away.
        ReadSettings.immersionRead = false;
    }
}
