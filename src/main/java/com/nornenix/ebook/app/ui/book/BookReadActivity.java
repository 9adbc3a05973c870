/*
 * Hosts the book reader screen. It reads the book and the saved reading position from the
 * launching intent on a background task, then hands chapter loading and paging to ReadPageFactory
 * and BookCache. It turns taps, flings, volume keys and menu clicks into page turns or menu
 * actions. Page modes 0, 1 and 2 are read from UserSettings and applied by updatePageMode: a
 * horizontal pager, a vertical pager with a title and page counter, and a PageView laid over the
 * pager. Auto reading and text-to-speech sit on top of this, take over touch and key handling
 * through the autoReading and speaking flags, and put the saved page mode back when they stop.
 */
package com.nornenix.ebook.app.ui.book;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.ShelfAdManager;
import com.nornenix.ebook.app.adapter.TabPagerAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.ChapterBean;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.listener.CatalogListener;
import com.nornenix.ebook.app.listener.SizeChangedListener;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.display.AdDataCleaner;
import com.nornenix.ebook.app.display.AppDataManager;
import com.nornenix.ebook.app.display.ReadSettings;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.receiver.BatteryReceiver;
import com.nornenix.ebook.app.tts.TtsEngine;
import com.nornenix.ebook.app.tts.TtsManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.activity.ChangeSourceActivity;
import com.nornenix.ebook.app.ui.book.simulation.PageView;
import com.nornenix.ebook.app.ui.fragment.BookCatalogueFragment;
import com.nornenix.ebook.app.ui.fragment.BookMarkFragment;
import com.nornenix.ebook.app.utils.AppUtils2;
import com.nornenix.ebook.app.utils.ChapterProgressTip;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.ScreenLocker;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.BookCacheDialog;
import com.nornenix.ebook.app.widget.BookPageTextView;
import com.nornenix.ebook.app.widget.BookTitleTextView;
import com.nornenix.ebook.app.widget.DialogTips;
import com.nornenix.ebook.app.widget.InterceptTouchViewPager;
import com.nornenix.ebook.app.widget.ReadBookLayout;
import com.nornenix.ebook.app.widget.ScrollPaintView;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.litepal.crud.DataSupport;

public class BookReadActivity extends BaseActivity implements ViewPager.OnPageChangeListener, DrawerLayout.DrawerListener {

    /**
     * A single static main-thread handler shared by every instance of this class. Delayed menu,
     * drawer, redraw and change-source work is posted here, and onDestroy removes all of its
     * pending callbacks and messages.
     */
    private static Handler mainHandler = new Handler();

    private BookReadMenuView readMenuView;
    private ScreenLocker screenLocker;
    private DrawerLayout drawerLayout;

    /**
     * Holds the two halves of a long page while the TTS engine speaks them. onFinish removes one
     * entry per finished segment and moves to the next page only once the list is empty. The list
     * stays empty when a page was spoken in one piece.
     */
    private List<String> speechSegments = new ArrayList<>();
    /**
     * True for an imported local file. For such books the cache, reload-chapter and report buttons
     * do nothing or show a tip, and pageFactory is told through setLocalBook.
     */
    private boolean localBook;
    /**
     * Set when loading starts. loadChapterViews compares the current time against it so that the
     * first redraw happens no earlier than 800 ms after this moment.
     */
    private long startTime;
    /**
     * Whether the bottom banner takes space. While true, redrawLayout and the size listener
     * subtract adHeight from the page height. The ad-close event clears it again.
     */
    private boolean adShown;
    private View adView;
    /**
     * Kept so that onDestroy can cancel the load if the screen closes before the background work
     * is done.
     */
    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * Only landscape is requested explicitly; in portrait the requested orientation is left as it
     * is. The portrait field set here later drives the padding, page width and orientation-toggle
     * logic.
     */
    private void applyOrientation() {
        portrait = UserSettings.getInstance().isPortrait();
        if (!portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Reads the fullscreen preference into fullScreenMode, which updateLayoutPadding also uses.
     * This runs again on window focus whenever the menu is hidden, so the flags come back after
     * the menu or another screen changes them.
     */
    private void applyFullScreen() {
        fullScreenMode = UserSettings.getInstance().isFullscreenMode();
        if (fullScreenMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Window.setFlags only changes bits inside the mask, so passing
            // FLAG_FORCE_NOT_FULLSCREEN with a FLAG_FULLSCREEN mask in effect just clears
            // FLAG_FULLSCREEN.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setWindowStatusBarColor(this, android.R.color.black);
        }
    }

    /**
     * Immersive mode is applied only when the setting is on and ReadSettings reports a notch size.
     * Without a notch, the window keeps whatever applyFullScreen set.
     */
    private void applyImmersion() {
        if (ReadSettings.isImmersionEnabled() && ReadSettings.hasNotchSize()) {
            ReadSettings.applyImmersive(this, false, false);
        }
    }

    /* ---------- Lifecycle ---------- */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_book);
        // Orientation and fullscreen are resolved before initViews because updateLayoutPadding,
        // called from initViews, reads portrait and fullScreenMode.
        applyOrientation();
        applyFullScreen();
        applyImmersion();
        initViews();
        // Loading starts only after initViews because the background task uses pageFactory,
        // readMenuView and loadingLayout. applyTheme and initAd then run on the main thread while
        // the book is still loading.
        loadBookAsync();
        applyTheme();
        initAd();
        registerBatteryReceiver();
    }

    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    private BatteryReceiver batteryReceiver;

    /**
     * One receiver listens for battery changes, the minute time tick and connectivity changes.
     * onDestroy unregisters it when the field is set.
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(batteryReceiver, filter);
    }

    private LinearLayout loadingLayout;
    private TextView loadingMessageView;
    private RecyclerViewPager bookPager;
    private BookTitleTextView chapterTitleView;
    private BookPageTextView slidePageView;
    private ScrollPaintView scrollPaintView;
    /**
     * True between startAutoReadMode and stopAutoRead. While it is set, dispatchTouchEvent skips
     * the menu lock timing, volume keys go to the system, TTS init results are ignored, and back
     * stops auto reading.
     */
    private boolean autoReading;

    /**
     * Paged chapter text kept in memory. The same instance is passed to pageFactory and read here
     * for bookmark summaries, last-page checks and preloading.
     */
    private BookCache bookCache;
    private ReadPageFactory pageFactory;

    /**
     * Binds the views and builds the paging machinery in a fixed order. pageFactory needs
     * bookCache and bookPager, initPageView needs pageFactory, and updatePageMode and
     * updateLayoutPadding need the title, page-info and menu views already bound.
     */
    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingMessageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        readMenuView = (BookReadMenuView) findViewById(R.id.read_book_menu_view);
        // The menu gets the same static handler and the same click listener as the activity, so
        // its buttons end up in onSafeClick below.
        readMenuView.setHandler(mainHandler);
        screenLocker = new ScreenLocker(this);
        readMenuView.setScreenLocker(screenLocker);
        readMenuView.setCallBackListener(this.clickListener);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts locked closed, so an edge swipe cannot open it. It opens only through
        // the catalogue menu button, and onDrawerOpened unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(this);
        readBookLayout = (ReadBookLayout) findViewById(R.id.read_book_layout);
        chapterTitleView = (BookTitleTextView) findViewById(R.id.book_read_chapter_name_txt);
        slidePageView = (BookPageTextView) findViewById(R.id.book_read_slide_page_txt);
        bookPager = (RecyclerViewPager) findViewById(R.id.book_read_listview);
        bookPager.setHasFixedSize(true);
        // Setting no item animator stops RecyclerView from animating item changes when the factory
        // replaces pages.
        bookPager.setItemAnimator(null);
        bookCache = new BookCache();
        pageFactory = new ReadPageFactory(this, mainHandler, bookCache, bookPager);
        // PageView is inflated here only when page mode 2 is already saved. Switching to mode 2
        // later inflates it in startPageModeSwitch.
        if (UserSettings.getInstance().getPageMode() == 2) {
            initPageView();
        }
        updatePageMode();
        updateLayoutPadding();
        setupSizeListener();
        gestureDetector = new GestureDetector(this, new TouchGestureListener());
        // Every touch on the pager goes through handleTouch. While speaking, that method keeps
        // touches away from the gesture detector.
        bookPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouch(event);
            }
        });
        // The interval is used by SafeClickListener between accepted clicks, so a fast double tap
        // on a menu button starts its action once.
        clickListener.setClickInterval(400);
    }

    /**
     * Inflates the auto-read overlay from its ViewStub the first time auto reading starts. After
     * that the view is reused, and the stub is not inflated again.
     */
    private void initRollScrollView() {
        if (scrollPaintView == null) {
            ViewStub rollView = (ViewStub) findViewById(R.id.roll_scroll_view);
            scrollPaintView = (ScrollPaintView) rollView.inflate();
            scrollPaintView.setScrollPaintCompleteListener(this.scrollListener);
        }
    }

    private void openDrawer(int gravity) {
        this.drawerLayout.openDrawer(gravity);
    }

    private void closeDrawer(int gravity) {
        this.drawerLayout.closeDrawer(gravity);
    }

    @Override
    public void onDrawerSlide(View view, float v) {

    }

    /**
     * Refreshes the catalogue and bookmark lists with the current book and chapter each time the
     * drawer opens, so they show where the reader stands now. Errors are only logged so the drawer
     * still opens.
     */
    @Override
    public void onDrawerOpened(View view) {
        try {
            if (catalogFragment != null) {
                catalogFragment.setBookData(false, book, chapterId);
            }
            if (bookmarkFragment != null) {
                bookmarkFragment.loadBook(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlocking while open lets the user swipe the drawer shut. onDrawerClosed locks it closed
        // again.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View view) {
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 0 of the drawer pager is the catalogue and page 1 the bookmarks. The header image shows
     * the catalogue sort direction, or an edit icon on the bookmark tab.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            // The tag holds the catalogue scroll state set by the collection-image click: "top"
            // shows the ascending icon, anything else the default icon.
            if ("top".equals(dirsCollectionImage.getTag())) {
                dirsCollectionImage.setImageResource(R.drawable.reader_category_asc);
            } else {
                dirsCollectionImage.setImageResource(R.drawable.reader_category);
            }
            cateTabView.setSelected(true);
            bookmarkTabView.setSelected(false);
        } else {
            dirsCollectionImage.setImageResource(R.drawable.icon_edit);
            cateTabView.setSelected(false);
            bookmarkTabView.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Page mode in force before auto reading changed it. -1 means nothing is saved; stopAutoRead
     * restores the value and resets it to -1.
     */
    private int savedReadMode = -1;

    /**
     * True while speech is allowed to play. pauseSpeech clears it and resumeSpeech sets it, so
     * repeated focus changes do not pause or resume twice.
     */
    private boolean resumeOnFocus = true;
    /**
     * Transient focus loss, with or without ducking, pauses speech. Permanent loss stops speech
     * only while speaking. Regaining focus resumes. Exceptions are logged so a failing TTS call
     * does not escape the system callback.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    pauseSpeech();
                } else if (speaking && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    stopSpeech();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    pauseSpeech();
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    resumeSpeech();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks for music-stream focus of the GAIN kind once speech starts. The system then reports
     * later changes to audioFocusListener.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        }
    }

    /**
     * The engine is paused only when speaking and not already paused. For example, two transient
     * losses in a row pause once, because the first clears resumeOnFocus.
     */
    private void pauseSpeech() {
        if (speaking && resumeOnFocus) {
            TtsManager.getInstance().pause();
        }
        resumeOnFocus = false;
    }

    /**
     * Mirrors pauseSpeech: play is called only if speech is running and was paused. resumeOnFocus
     * is set to true either way, which is its resting state.
     */
    private void resumeSpeech() {
        if (speaking && !resumeOnFocus) {
            TtsManager.getInstance().play();
        }
        resumeOnFocus = true;
    }

    /**
     * Finishes the start that auto-read modes 1 and 2 leave pending: it runs the overlay, shows
     * the pager again, and clears the factory's auto-read flag set in startAutoRead.
     */
    public void resumeAutoRead() {
        startAutoReadMode();
        this.bookPager.setVisibility(View.VISIBLE);
        this.pageFactory.setAutoRead(false);
    }

    /**
     * Refuses to start on the last page of the book or when the current page has no text. Mode 0
     * starts at once. Modes 1 and 2 first switch to a temporary page mode, hide the pager and ask
     * the factory to reposition.
     */
    public void startAutoRead() {
        try {
            if (isAtBookEnd(true)) {
                ToastUtils.show(R.string.book_auto_read_stop_last_page_txt);
                return;
            } else {
                // A page index of 0 is probed as page 1. For example, a freshly opened chapter
                // with readPageIndex 0 checks page 1's content.
                String content = pageFactory.getPageContent(chapterId, readPageIndex == 0 ? 1 : readPageIndex);
                if (TextUtils.isEmpty(content) || "LOAD_FAILED".equals(content)) {
                    ToastUtils.show(R.string.book_auto_read_failed_stop_txt);
                    return;
                }
            }
        } catch (Exception e) {
            // An exception while probing is only logged, and auto reading then goes on to start.
            e.printStackTrace();
        }
        initRollScrollView();
        // Auto-read type 0 scrolls a screenshot over the pager. Type 1 uses page mode 0 and type 2
        // uses page mode 1, each with the pager hidden until it is repositioned.
        int autoType = UserSettings.getInstance().getAutoReadMode();
        if (autoType == 0) {
            startAutoReadMode();//启动自动阅读模式
        } else if (autoType == 1) {
            int readMode = UserSettings.getInstance().getPageMode();
            // Only the first saved mode is kept. Starting auto reading again before stopAutoRead
            // therefore cannot overwrite the user's real mode with a temporary one.
            if(savedReadMode == -1){
                savedReadMode = readMode;
            }
            // The new mode is written to UserSettings and applied by updatePageMode. setPageIndex
            // then makes the factory rebuild at the current page while the pager is invisible.
            UserSettings.getInstance().setPageMode(0);
            updatePageMode();
            bookPager.setVisibility(View.INVISIBLE);
            bookPager.setUpSmoothScroll(true);
            pageFactory.setAutoRead(true);
            pageFactory.setPageIndex(readPageIndex);
        } else {
            int readMode = UserSettings.getInstance().getPageMode();
            if(savedReadMode == -1){
                savedReadMode = readMode;
            }
            UserSettings.getInstance().setPageMode(1);//临时设置为上下翻页
            updatePageMode();
            bookPager.setVisibility(View.INVISIBLE);
            bookPager.setUpSmoothScroll(true);
            pageFactory.setAutoRead(true);
            pageFactory.setPageIndex(readPageIndex);
        }
    }

    /**
     * Shows the pager and sets PageView to match the current mode: visible only in mode 2, gone
     * otherwise.
     */
    public void restoreListVisibility() {
        if (bookPager != null) {
            bookPager.setVisibility(View.VISIBLE);
        }
        if (pageView != null) {
            if (UserSettings.getInstance().getPageMode() == 2) {
                pageView.setVisibility(View.VISIBLE);
            } else {
                pageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * scrollPaintView exists only after initRollScrollView, which runs the first time auto reading
     * starts.
     */
    public void setScrollSpeed(int speed) {
        scrollPaintView.setScrollSpeed(speed);
    }

    /**
     * Renders the whole reading layout into a bitmap. Auto-read type 0 puts this image on the
     * scrolling overlay.
     */
    private Bitmap captureScreen() {
        return AppUtils2.captureView(readBookLayout);
    }

    /**
     * Hides the menus, resets the overlay to its start and locks the screen through screenLocker.
     * In mode 2 the PageView is first synced to the pager position and then hidden, so the pager
     * underneath shows the same page.
     */
    private void startAutoReadMode() {
        hideMenu();
        this.readMenuView.hideAutoReadMenu();
        this.scrollPaintView.setVisibility(View.GONE);
        this.scrollPaintView.stopScroll();
        this.scrollPaintView.resetScroll();
        if (UserSettings.getInstance().getPageMode() == 2) {
            this.pageFactory.syncPageView(bookPager.getCurrentPosition());
            if (pageView != null) {
                pageView.setVisibility(View.GONE);
            }
        }
        autoReading = true;
        // In type 0 the overlay takes a picture of the current page before the factory moves the
        // pager to the next page behind it. Other types only start the overlay scrolling.
        if (UserSettings.getInstance().getAutoReadMode() == 0) {
            this.scrollPaintView.setImage(captureScreen());
            this.scrollPaintView.setVisibility(View.VISIBLE);
            this.scrollPaintView.startScroll();
            this.pageFactory.nextPage();
        } else {
            this.scrollPaintView.setVisibility(View.VISIBLE);
            this.scrollPaintView.startScroll();
        }
        this.screenLocker.setLocked(true);
    }

    /**
     * Clears the auto-read state and the overlay, then restores the saved page mode if there is
     * one. In that case the views stay hidden and the factory is put in restoring mode at
     * readPageIndex instead of calling restoreListVisibility.
     */
    private void stopAutoRead() {
        autoReading = false;
        this.readMenuView.hideAutoReadMenu();
        this.scrollPaintView.setVisibility(View.GONE);
        this.scrollPaintView.stopScroll();
        this.scrollPaintView.resetScroll();
        this.screenLocker.setLocked(false);
        boolean restoreMode = false;
        if(savedReadMode != -1){
            UserSettings.getInstance().setPageMode(savedReadMode);
            savedReadMode = -1;
            updatePageMode();
            if(bookPager != null) bookPager.setVisibility(View.INVISIBLE);
            if(pageView != null) pageView.setVisibility(View.INVISIBLE);
            pageFactory.setRestoring(true);
            pageFactory.setPageIndex(readPageIndex);
            restoreMode = true;
        }

        // After the mode is restored, mode 2 needs the PageView synced to the pager's current
        // position, or it would still show the page from before auto reading.
        if (UserSettings.getInstance().getPageMode() == 2) {
            int cachePage = bookPager.getCurrentPosition();
            this.pageFactory.syncPageView(cachePage);
        }
        bookPager.setUpSmoothScroll(false);
        if(!restoreMode)
           restoreListVisibility();
    }

    /**
     * Runs on the thread pool. It resolves the Book, any shelf entry and local-file parsing,
     * chooses the starting chapter and page, starts chapter loading, and marks the shelf entry as
     * read. Progress reaches the UI only through runOnUiThread and the loading helpers.
     */
    private void loadBookAsync() {
        startTime = System.currentTimeMillis();
        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                bookDao = new BookDao();
                Intent intent = getIntent();
                // A Book extra is looked up on the shelf, and a local-file shelf entry marks the
                // book as local.
                if (intent.hasExtra("book")) {
                    book = (Book) intent.getSerializableExtra("book");
                    if (book != null) {
                        collectBook = bookDao.findCollectBook(book.getId());
                        if (collectBook != null) {
                            if (collectBook.isLocalBook(collectBook.getFileType())) {
                                localBook = true;
                            }
                        }
                    }
                }
                // A collectBook extra replaces any shelf entry found through the book extra.
                if (intent.hasExtra("collectBook")) {
                    collectBook = (CollectBook) intent.getSerializableExtra("collectBook");
                }
                // With neither extra there is nothing to open. A tip dialog is shown on the UI
                // thread and finishes the screen when confirmed.
                if (book == null && collectBook == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTipDialog(BookReadActivity.this, ResourceUtils.getString(R.string.tips_loadfaild_txt), new DialogTips.OnOkListener() {
                                @Override
                                public void onOk() {
                                    finish();
                                }
                            }, false);
                        }
                    });
                } else {
                    showLoading();
                    // Opened from a shelf entry alone, the Book is rebuilt from the entry's
                    // fields, so getBookId and the menus have an id, name and first and last
                    // chapter.
                    if (collectBook != null && book == null) {
                        book = new Book();// 阅读信息
                        book.setId(collectBook.getCollectId());
                        book.setName(collectBook.getName());
                        book.setImg(collectBook.getIcon());
                        book.setCName(collectBook.getBookType());
                        book.setAuthor(collectBook.getAuthor());
                        book.setDesc(collectBook.getDesc());
                        book.setLastChapterId(collectBook.getLastCapterId());
                        book.setFirstChapterId(collectBook.getFirstChapterId());
                    }
                    LinkedList<ChapterBean> cacheChapters = null;
                    if (collectBook != null && collectBook.isLocalBook(collectBook.getFileType())) {
                        localBook = true;
                        try {
                            // The local file path is read from the shelf entry's icon field.
                            File localFile = new File(collectBook.getIcon());
                            // A book not yet saved is parsed from chapter "0" if its file exists.
                            // A saved book whose chapter "0" is not parsed yet is parsed again
                            // from the saved read chapter. Otherwise cacheChapters stays null.
                            if (!UserSettings.getInstance().isBookSaved(getBookId())) {
                                if (localFile.exists()) {
                                    cacheChapters = AdDataCleaner.getInstance().parseLocalBook(getBookId(), localFile.getAbsolutePath(), collectBook.getName(), "0");
                                }
                            } else if (!BookChapterUtils.hasParsedChapter(getBookId(), "0")) {
                                cacheChapters = AdDataCleaner.getInstance().parseLocalBook(getBookId(), localFile.getAbsolutePath(), collectBook.getName(), collectBook.getReadChapterId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pageFactory.setLocalBook(localBook);
                    }
                    try {
                        // Opened from a new-chapter notice, reading starts at that chapter's first
                        // page. Otherwise the shelf entry's saved chapter and page are used,
                        // falling back to its first chapter. A book not on the shelf starts at its
                        // first chapter, page 0.
                        String type = getIntent().getStringExtra("type");
                        if ("detail_new_chapter".equals(type)) {
                            chapterId = getIntent().getStringExtra("readChapterId");
                            readPageIndex = 0;
                        } else {
                            CollectBook collectBook = bookDao.findCollectBook(getBookId());
                            if (collectBook != null) {
                                chapterId = collectBook.getReadChapterId();
                                if (TextUtils.isEmpty(chapterId)) {
                                    chapterId = collectBook.getFirstChapterId();
                                }
                                readPageIndex = collectBook.getReadPage();
                            } else {
                                chapterId = book.getFirstChapterId();
                                readPageIndex = 0;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Menu updates must run on the UI thread. Book progress is shown only when
                    // UserSettings reports the book as saved.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                readMenuView.setImportFile(localBook);
                                if (UserSettings.getInstance().isBookSaved(getBookId())) {
                                    readMenuView.showBookProgress(getBookId(), chapterId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Called on this background thread. The redraw it triggers is posted to the
                    // layout's message queue and so runs on the UI thread.
                    loadChapterViews();
                    try {
                        // The shelf entry is touched so the shelf can order by saveTime and stop
                        // showing it as new. ResourceUtils then notifies the shelf of the change.
                        CollectBook collectBook = bookDao.findCollectBook(getBookId());
                        if (collectBook != null) {
                            ContentValues values = new ContentValues();
                            values.put("saveTime", String.valueOf(System.currentTimeMillis()));
                            values.put("isNew", false);
                            DataSupport.updateAll(CollectBook.class, values, "collectId = ?", getBookId());
                            ResourceUtils.notifyShelfChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Hands the chapters parsed from a local file, or null, to UserSettings for
                    // this book and starting chapter.
                    UserSettings.getInstance().initBook(getBookId(), chapterId, cacheChapters);
                }
                return null;
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the book on the menu and starts loading the chapter at readPageIndex. The first redraw
     * is delayed so it happens 800 ms after startTime; for example, loading that reached here
     * after 300 ms waits another 500 ms.
     */
    private void loadChapterViews() {
        this.readMenuView.setBook(this.book);
        this.pageFactory.loadChapter(getBookId(), chapterId);
        this.pageFactory.setStartPage(readPageIndex);
        if(System.currentTimeMillis() - startTime < 800L){
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redrawLayout(true);
                }
            },  800L - Math.abs(System.currentTimeMillis() - startTime));
        }else{
            redrawLayout(true);
        }
    }

    private InterceptTouchViewPager dirsViewPager;


    private TextView dirsTitleView;
    private LinearLayout dirsLayout;
    private TextView cateTabView;
    private TextView bookmarkTabView;
    private ImageView dirsCollectionImage;
    private BookCatalogueFragment catalogFragment;
    private BookMarkFragment bookmarkFragment;

    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    private boolean statusBarVisible;
    private boolean firstFocus = true;

    private boolean nightModeOn;
    private int backgroundColor;
    /**
     * Tap-zone sizes: one third of the page width and one fifth of its height. handleTap and
     * inCenterArea compare touch coordinates against them.
     */
    private float edgeWidth, edgeHeight;
    private int viewWidth, viewHeight;
    /**
     * 30 dp and 15 dp, the same sizes the ad-close handler uses when it restores the page-info
     * view without a banner.
     */
    private int verticalPadding = DensityUtils.dp2px(30);
    private int horizontalPadding = DensityUtils.dp2px(15);
    private int adHeight = AdConfig.getInstance().getBannerHeight();

    /**
     * Binds the drawer's header, tabs and pager the first time the catalogue is opened. dirsLayout
     * stays null until then, which the colour and padding helpers check.
     */
    private void initCatalog() {
        if (dirsLayout == null) {
            dirsLayout = (LinearLayout) findViewById(R.id.activity_novel_dirs_layout);
            dirsTitleView = (TextView) findViewById(R.id.novel_dirs_title_txt);
            dirsTitleView.setText(book.getName());
            dirsCollectionImage = (ImageView) findViewById(R.id.novel_dirs_actionbar_collection);
            dirsViewPager = (InterceptTouchViewPager) findViewById(R.id.novel_dirs_view_pager);
            // A limit of 2 keeps both tab fragments alive while switching tabs.
            dirsViewPager.setOffscreenPageLimit(2);
            dirsViewPager.addOnPageChangeListener(this);
            cateTabView = (TextView) findViewById(R.id.novel_dirs_tab_cate_layout);
            bookmarkTabView = (TextView) findViewById(R.id.novel_dirs_tab_bookmark_layout);
            cateTabView.setSelected(true);
            cateTabView.setOnClickListener(clickListener);
            bookmarkTabView.setOnClickListener(clickListener);
            dirsCollectionImage.setImageResource(R.drawable.reader_category);
            dirsCollectionImage.setTag("bottom");
            dirsCollectionImage.setOnClickListener(clickListener);
            this.findViewById(R.id.novel_dirs_back_image).setOnClickListener(clickListener);
            this.initCatalogAdapter();
            applyDayNightColors(nightModeOn);
            applyStatusPadding();
        }
    }

    /**
     * Creates each fragment once and gives both the same catalogListener, so picking a chapter or
     * a bookmark goes through the same path.
     */
    private void initCatalogAdapter() {
        if (catalogFragment == null) {
            catalogFragment = new BookCatalogueFragment();
            catalogFragment.setChapterSelectListener(this.catalogListener);
        }
        if (bookmarkFragment == null) {
            bookmarkFragment = new BookMarkFragment();
            bookmarkFragment.setListener(this.catalogListener);
        }
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(catalogFragment);
        fragments.add(bookmarkFragment);
        TabPagerAdapter mTabAdapter = new TabPagerAdapter(getSupportFragmentManager(), null, null, fragments);
        dirsViewPager.setAdapter(mTabAdapter);
    }

    /**
     * Both callbacks close the drawer first and change the chapter 150 ms later, giving the close
     * a head start before the new chapter loads.
     */
    private CatalogListener catalogListener = new CatalogListener() {
        @Override
        public void onChapterSelected(final String chapterId) {
            closeDrawer(GravityCompat.START);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BookReadActivity.this.chapterId = chapterId;
                        BookReadActivity.this.pageFactory.loadChapter(getBookId(), BookReadActivity.this.chapterId);
                        readPageIndex = 0;
                        BookReadActivity.this.pageFactory.setPageIndex(BookReadActivity.this.readPageIndex);
                        showChapterProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, 150);
        }

        @Override
        public void onChapterSelected(final String chapterId, final int readPage) {
            closeDrawer(GravityCompat.START);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BookReadActivity.this.chapterId = chapterId;
                        readPageIndex = readPage;
                        BookReadActivity.this.pageFactory.loadChapter(getBookId(), BookReadActivity.this.chapterId);
                        BookReadActivity.this.pageFactory.setPageIndex(BookReadActivity.this.readPageIndex);
                        showChapterProgress();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 150);
        }
    };

    private ScrollPaintView.ScrollCompleteListener scrollListener = new ScrollPaintView.ScrollCompleteListener() {
        @Override
        public void onTapOrDrag(boolean isUser) {
            if (autoReading) {
                if (isUser) {//用户触发
                    if (readMenuView.isAutoReadMenuShown()) {
                        readMenuView.hideAutoReadMenu();
                        scrollPaintView.startScroll();
                    } else {
                        readMenuView.showAutoReadMenu();
                    }
                } else {
                    readMenuView.hideAutoReadMenu();
                }
            }
        }

        @Override
        public void onComplete() {
            if (!autoReading) {
                scrollPaintView.stopScroll();
                return;
            } else {
                if (isAtBookEnd(true)) {
                    ToastUtils.show(R.string.book_auto_read_stop_last_page_txt);
                    stopAutoRead();
                    return;
                } else {
                    try {
                        // The chapter is fetched for the pager position after the current one,
                        // which is the page the next pass will show.
                        BookChapter currentChapter = pageFactory.getChapter(bookPager.getCurrentPosition() + 1);
                        if (currentChapter != null) {
                            String content = pageFactory.getPageContent(currentChapter.getChapterId(), currentChapter.getReadPage());
                            if (TextUtils.isEmpty(content) || "LOAD_FAILED".equals(content)) {
                                ToastUtils.show(R.string.book_auto_read_failed_stop_txt);
                                stopAutoRead();
                                return;
                            }
                        } else {
                            ToastUtils.show(R.string.book_auto_read_failed_stop_txt);
                            stopAutoRead();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Type 0 hides the overlay, takes a new picture of the page now on the pager,
                // restarts the scroll and moves the pager on again. Other types let the factory
                // turn the page itself.
                if (UserSettings.getInstance().getAutoReadMode() == 0) {
                    scrollPaintView.setVisibility(View.INVISIBLE);
                    scrollPaintView.setImage(captureScreen());
                    scrollPaintView.resetScroll();
                    scrollPaintView.setVisibility(View.VISIBLE);
                    scrollPaintView.startScroll();
                    pageFactory.nextPage();
                } else {
                    pageFactory.setAutoPageTurn(true);
                    scrollPaintView.resetScroll();
                    scrollPaintView.startScroll();
                }
            }
        }
    };

    /**
     * Consecutive TTS errors. onError retries while it is below 3, and onFinish resets it to 0.
     */
    private int ttsErrorCount;

    private TtsEngine.TtsCallback ttsListener = new TtsEngine.TtsCallback() {
        @Override
        public synchronized void onInit(boolean success, boolean canEdit) {
            UserSettings.getInstance().clearSpeechFlags();
            if (destroyed) {
                readMenuView.resetReadAloud();
                return;
            } else {
                if (autoReading) {
                    return;
                }
            }
            if (success) {
                if (canEdit) {
                    showTipDialog(BookReadActivity.this, ResourceUtils.getString(R.string.book_recode_start_voice_txt), new DialogTips.OnOkListener() {
                        @Override
                        public void onOk() {
                            startReading();
                        }
                    }, null, false);
                } else {
                    startReading();
                }
            } else {
                ToastUtils.show(R.string.book_recode_tts_init_failed_txt);
            }
        }

        // Shows loading, prepares the view for the current page mode, marks the factory as
        // speaking, closes the menu and speaks the current page. Audio focus is requested only
        // after speaking starts.
        private void startReading() {
            showLoading();
            if (UserSettings.getInstance().getPageMode() == 1) {
                pageFactory.resetScroll();
            } else if (UserSettings.getInstance().getPageMode() == 2) {
                if (pageView != null) pageView.setVisibility(View.INVISIBLE);
            }
            pageFactory.setSpeaking(true);
            hideMenu();
            String content = pageFactory.getPageContent(chapterId, readPageIndex);
            speakChapter(content);
            requestAudioFocus();
            hideLoading();
        }

        @Override
        public void onReady() {
            hideLoading();
        }

        @Override
        public void onProgress(String s, int i) {
            try {
                if (pendingSpeechText.length() > 0) {
                    pendingSpeechText = pendingSpeechText.substring(1, pendingSpeechText.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public synchronized void onFinish() {
            ttsErrorCount = 0;
            if (speechSegments.size() > 0) {
                speechSegments.remove(0);
                if (speechSegments.size() > 0) return;
            }
            if (speaking) {
                boolean lastPage = isAtBookEnd(true);
                if (lastPage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopSpeech();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageFactory.nextPage();
                        }
                    });
                }
            } else {
                TtsManager.getInstance().release();
            }
        }

        @Override
        public void onError() {
            ttsErrorCount++;
            if (ttsErrorCount < 3 && !TextUtils.isEmpty(pendingSpeechText)) {
                TtsManager.getInstance().release();
                BookReadActivity.this.speakChapter(pendingSpeechText);
            }
        }
    };

    private SafeClickListener clickListener = new SafeClickListener() {

        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.novel_dirs_back_image:
                    closeDrawer(GravityCompat.START);
                    break;
                // Each voice button passes its own speaker value as a string. speakText parses it
                // with Integer.parseInt for TtsManager.setSpeaker.
                case R.id.book_read_menu_readaloud_men:
                    startReadAloud("1");
                    break;
                case R.id.book_read_menu_readaloud_women:
                    startReadAloud("0");
                    break;
                case R.id.book_read_menu_readaloud_men_xy:
                    startReadAloud("3");
                    break;
                case R.id.book_read_menu_readaloud_women_yy:
                    startReadAloud("4");
                    break;
                case R.id.book_read_menu_readaloud_logout:
                    stopSpeech();
                    ToastUtils.show(R.string.book_voice_is_exit_txt);
                    break;
                case R.id.book_read_menu_auto_read_exit:
                    stopAutoRead();
                    ToastUtils.show(R.string.book_auto_read_is_exit_txt);
                    break;
                case R.id.novel_dirs_tab_cate_layout:
                    dirsViewPager.setCurrentItem(0);
                    break;
                case R.id.novel_dirs_tab_bookmark_layout:
                    dirsViewPager.setCurrentItem(1);
                    break;
                // On the catalogue tab, each click flips between scrolling the list to one end or
                // the other, with the tag and icon kept in step. On the bookmark tab the click
                // enters edit mode.
                case R.id.novel_dirs_actionbar_collection:
                    try {
                        if (dirsViewPager.getCurrentItem() == 0) {
                            if (dirsCollectionImage.getTag().equals("top")) {
                                catalogFragment.scrollToEdge(0);
                                dirsCollectionImage.setImageResource(R.drawable.reader_category);
                                dirsCollectionImage.setTag("bottom");
                            } else if (dirsCollectionImage.getTag().equals("bottom")) {
                                catalogFragment.scrollToEdge(1);
                                dirsCollectionImage.setImageResource(R.drawable.reader_category_asc);
                                dirsCollectionImage.setTag("top");
                            }
                        } else {
                            bookmarkFragment.enterEditMode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.view_readmenu_popview_add_bookmark:
                    // Inside this block the local chapterId shadows the field and holds the
                    // chapter bean's own id. The summary text comes from the cached page at
                    // readPageIndex.
                    ChapterBean chapter = findChapter(chapterId);
                    if (chapter != null) {
                        String chapterId = chapter.getOid();
                        String chapterName = chapter.getName();
                        UserSettings.getInstance().addBookmark(BookReadActivity.this, getBookId(), chapterId, chapterName, bookCache.getBookmarkSummary(chapterId, readPageIndex), readPageIndex);
                        updateBookmarkStatus();
                    }
                    break;
                case R.id.book_read_menu_font_add_bt:
                case R.id.book_read_menu_font_lessen_bt:
                    // Text-size buttons take effect only if the current chapter is not locked. The
                    // saved font path is applied again before the redraw so the new size renders
                    // with it.
                    if (!UserSettings.getInstance().isChapterLocked(findChapter(chapterId), false)) {
                        ThemeManager.getInstance().setFontPath(UserSettings.getInstance().getFontPath());
                        pageFactory.redraw();
                    }
                    break;
                case R.id.book_read_menu_auto_read_bt:
                    startAutoRead();
                    readMenuView.setAutoReadType(UserSettings.getInstance().getAutoReadMode());
                    if (bookPager != null) {
                        bookPager.setAutoPage(true);
                    }
                    break;
                case R.id.book_read_menu_read_aloud_bt:
                    // Only starts the engine. Reading begins in ttsListener.onInit after
                    // initialisation succeeds.
                    TtsManager.getInstance().init(BookReadActivity.this, ttsListener);
                    break;
                case R.id.book_read_menu_cache_bt:
                    if (localBook) {
                        ToastUtils.show(R.string.tips_local_import_tips_txt);
                        break;
                    }
                    // A book not on the shelf is first offered to the shelf. If addToShelf returns
                    // true, the cache dialog is not shown. isFirstAdd lets the dialog save the
                    // book to the shelf once caching succeeds.
                    CollectBook collectBook = bookDao.findCollectBook(getBookId());
                    boolean isFirstAdd = collectBook == null;
                    if (isFirstAdd) {
                        if (bookDao.addToShelf(BookReadActivity.this, false)) {
                            break;
                        }
                    }
                    showCacheDialog(isFirstAdd);
                    break;
                case R.id.book_read_menu_last_chapter:
                    pageFactory.previousChapter();
                    break;
                case R.id.book_read_menu_next_chapter:
                    // In the last chapter, next-chapter opens the end-of-book screen instead of
                    // loading.
                    if (isAtBookEnd(false)) {
                        openEndActivity();
                    } else {
                        pageFactory.nextChapter();
                    }
                    break;
                case R.id.book_read_menu_novel_list_bt:
                    hideMenu();
                    // The menu is hidden first. The catalogue is built and the drawer opened 180
                    // ms later.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initCatalog();
                            openDrawer(GravityCompat.START);
                        }
                    }, 180);
                    break;
                case R.id.book_read_menu_switch_coupling:
                    // Redraws pages for the new layout setting. In mode 2 the PageView is then
                    // synced to the pager so both show the same page.
                    pageFactory.redraw();
                    if (UserSettings.getInstance().getPageMode() == 2) {
                        pageFactory.syncPageView(bookPager.getCurrentPosition());
                    }
                    break;
                case R.id.read_menu_back:
                    exitReader();
                    break;
                case R.id.read_menu_reload_chapter:
                    if (!localBook) {
                        refreshChapter(chapterId);
                        hideMenu();
                    }
                    break;
                case R.id.read_menu_chang_source:
                    ChapterBean cb = findChapter(chapterId);
                    if (cb != null && book != null && !TextUtils.isEmpty(chapterId)) {
                        // Setting leaving suppresses the layout-size handler while this screen
                        // loses the window. The change-source screen opens 200 ms after the menu
                        // starts hiding.
                        ReadSettings.leaving = true;
                        hideMenu();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(BookReadActivity.this, ChangeSourceActivity.class);
                                intent.putExtra("bookId", book.getId());
                                intent.putExtra("bookName", book.getName());
                                intent.putExtra("author", book.getAuthor());
                                intent.putExtra("chapterBean", findChapter(chapterId));
                                startActivity(intent);
                            }
                        }, 200);
                    }

                    break;
                case R.id.read_menu_read_orientation:
                    // Flips orientation, saves it, recomputes padding and asks the factory to lay
                    // out and paginate again. The menu, PageView and overlay are told about the
                    // change.
                    if (portrait) {
                        BookReadActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        BookReadActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    portrait = !portrait;
                    UserSettings.getInstance().setPortrait(portrait);
                    updateLayoutPadding();
                    pageFactory.resetLayout();
                    pageFactory.reloadPages();
                    readMenuView.onOrientationChanged();
                    if (pageView != null) {
                        pageView.onOrientationChanged();
                    }
                    if (scrollPaintView != null) {
                        scrollPaintView.onOrientationChanged();
                    }
                    break;

                case R.id.read_menu_report_failed:
                    // Local books have no source to report. A chapter already reported only shows
                    // a tip.
                    if (localBook) {
                        return;
                    }
                    if (UserSettings.getInstance().isChapterReported(getBookId(), chapterId)) {
                        ToastUtils.show(R.string.book_chapter_faild_back_in_txt);
                    } else {
                        ShareHelper.reportError(BookReadActivity.this, getBookId(), chapterId);
                        hideMenu();
                    }
                    break;
                case R.id.view_readmenu_popview_back_error:
                    if (localBook || book == null) {
                        return;
                    }

                    // The report text is built from the book name, chapterName and chapterId.
                    // chapterName is set only through setReadPosition.
                    String errorMessage = ResourceUtils.getString(R.string.book_chapter_faild_back_txt, new Object[]{book.getName(), chapterName, chapterId});
                    ShareHelper.showReportDialog(BookReadActivity.this, errorMessage, "");
                    break;
                case R.id.view_readmenu_popview_share:
                    if (book != null) {
                        ShareHelper.shareBook(BookReadActivity.this, book.getName(), 2);
                    }
                    break;
                case R.id.read_menu_comment_bt:
                    if (book != null) {
                        ResourceUtils.openComment(BookReadActivity.this, book.getId(), book.getName());
                    }
                    hideMenu();
                    break;
                case R.id.read_menu_eyeshield_bt:
                case R.id.read_menu_day_night_switch_bt:
                    // Eye-shield and day/night buttons both re-read the saved theme flags through
                    // applyTheme and repaint the drawer, pages and PageView.
                    applyTheme();
                    applyDayNightColors(nightModeOn);
                    pageFactory.refreshBackground();
                    if (pageView != null) {
                        pageView.refreshBackground();
                    }
                    break;
            }
        }
    };

    /**
     * Colours the drawer background and title only once initCatalog has bound them, and passes the
     * night flag to whichever fragments exist.
     */
    private void applyDayNightColors(boolean nightMode) {
        if (dirsLayout != null && dirsTitleView != null) {
            if (nightMode) {
                dirsLayout.setBackgroundColor(Color.parseColor("#333333"));
                dirsTitleView.setTextColor(Color.parseColor("#888888"));
            } else {
                dirsLayout.setBackgroundColor(Color.parseColor("#E4E0D8"));
                dirsTitleView.setTextColor(Color.parseColor("#3F3F3F"));
            }
        }

        if (catalogFragment != null) {
            catalogFragment.setNightMode(nightMode);
        }

        if (bookmarkFragment != null) {
            bookmarkFragment.setNightMode(nightMode);
        }
    }

    /**
     * Computes statusBarHeight, the top inset of the page area, from the immersion, notch,
     * fullscreen and orientation settings. It pads the layouts and passes the result to the
     * factory and the menu. ReadSettings.navBarHeight is used as the inset whenever one applies.
     */
    private synchronized void updateLayoutPadding() {
        statusBarVisible = false;
        statusBarHeight = 0;

        if (ReadSettings.isImmersionEnabled()) {
            if (ReadSettings.hasNotchSize()) {
                statusBarVisible = true;
            }

            // Reads as: notch present and not in fullscreen mode.
            if (!(!ReadSettings.hasNotchSize() || fullScreenMode)) {
                statusBarHeight = ReadSettings.navBarHeight;
            } else {
                statusBarHeight = 0;
            }

            if (fullScreenStatus) {
                statusBarVisible = true;
            }
        }
        // Fullscreen mode overrides the steps above: the inset applies only in portrait with the
        // nav bar shown. Outside fullscreen it applies whenever statusBarVisible was set. Example:
        // not fullscreen, immersion off, so statusBarVisible stays false and the inset is 0.
        if (fullScreenMode) {
            if (!ReadSettings.navBarShown || !portrait) {
                statusBarHeight = 0;
            } else {
                statusBarHeight = ReadSettings.navBarHeight;
            }
        } else {
            //非全屏状态
            if (statusBarVisible) {
                statusBarHeight = ReadSettings.navBarHeight;
            }
        }

        if (readBookLayout != null) {
            if (portrait) {
                readBookLayout.setPadding(0, statusBarHeight, 0, 0);
            } else {
                // In landscape the layout is also indented on the left by the nav bar height when
                // the bar is shown. redrawLayout narrows the page width by the same amount.
                readBookLayout.setPadding(ReadSettings.navBarShown ? ReadSettings.navBarHeight : 0, statusBarHeight, 0, 0);
            }
        }

        applyStatusPadding();
        if (pageFactory != null) {
            pageFactory.setStatusBarInfo(portrait, statusBarHeight);
        }

        // In fullscreen the menu always gets navBarHeight, even when the page area itself gets no
        // inset.
        readMenuView.setStatusBarHeight(this.fullScreenMode ? ReadSettings.navBarHeight : statusBarHeight);
    }

    private boolean fullScreenMode;
    /**
     * Set by the immersion-switch event: true after fullscreen was turned off there. It makes
     * updateLayoutPadding treat the status bar as visible when immersion is enabled.
     */
    private boolean fullScreenStatus;
    private int statusBarHeight;

    /**
     * Does nothing until the drawer exists. In portrait it pads the drawer top. In landscape it
     * pads the reading layout with the same values that updateLayoutPadding uses.
     */
    private void applyStatusPadding() {
        if (this.dirsLayout != null) {
            if (portrait) {
                this.dirsLayout.setPadding(0, statusBarHeight, 0, 0);
            } else {
                int leftPadding = ReadSettings.navBarShown ? ReadSettings.navBarHeight : 0;
                readBookLayout.setPadding(leftPadding, statusBarHeight, 0, 0);
            }

        }
    }

    /**
     * Mode 0 and mode 2 page horizontally with no chapter title or page counter. Mode 1 pages
     * vertically and shows both. PageView, when inflated, is shown only in mode 2. Any other value
     * changes only the menu's page type.
     */
    public void updatePageMode() {
        int pageMode = UserSettings.getInstance().getPageMode();
        switch (pageMode) {
            case 0:
                bookPager.setScrollType(RecyclerViewPager.ScrollType.horizontal);
                chapterTitleView.setVisibility(View.GONE);
                slidePageView.setVisibility(View.GONE);
                if (pageView != null) {
                    pageView.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                bookPager.setScrollType(RecyclerViewPager.ScrollType.vertical);
                chapterTitleView.setVisibility(View.VISIBLE);
                slidePageView.setVisibility(View.VISIBLE);
                if (pageView != null) {
                    pageView.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                bookPager.setScrollType(RecyclerViewPager.ScrollType.horizontal);
                chapterTitleView.setVisibility(View.GONE);
                slidePageView.setVisibility(View.GONE);
                if (pageView != null) {
                    pageView.setVisibility(View.VISIBLE);
                }
                break;
        }
        readMenuView.setPageType(pageMode);
    }


    /**
     * First step of a page-mode change. Views are hidden while the factory rebuilds at
     * readPageIndex in refreshing mode. finishPageModeSwitch is the matching second step that
     * shows them again.
     */
    public void startPageModeSwitch() {
        if (UserSettings.getInstance().getPageMode() == 2) {
            initPageView();
        }
        updatePageMode();
        bookPager.setVisibility(View.INVISIBLE);
        if (UserSettings.getInstance().getPageMode() == 2 && pageView != null) {
            pageView.setVisibility(View.INVISIBLE);
        }
        pageFactory.setRefreshing(true);
        pageFactory.setPageIndex(readPageIndex);
    }

    /**
     * Shows the pager and, in mode 2, the PageView again, then confirms with a toast and clears
     * the factory's refreshing flag.
     */
    public void finishPageModeSwitch() {
        bookPager.setVisibility(View.VISIBLE);
        if (UserSettings.getInstance().getPageMode() == 2 && pageView != null) {
            pageView.setVisibility(View.VISIBLE);
        }
        ToastUtils.show(R.string.book_save_update_txt);
        pageFactory.setRefreshing(false);
    }

    private void showCacheDialog(final boolean isFirstAdd) {
        BookCacheDialog dialog = new BookCacheDialog(BookReadActivity.this, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // "Cache all" starts from the book's first chapter and "cache from here" from the
                // current one. Any other view keeps the current chapter. An exception leaves the
                // book name empty.
                String chapterId = BookReadActivity.this.chapterId;
                String bookName = "";
                try {
                    switch (v.getId()) {
                        case R.id.pop_book_cache_all_txt:
                            chapterId = book.getFirstChapterId();
                            break;
                        case R.id.pop_book_cache_at_txt:
                            chapterId = BookReadActivity.this.chapterId;
                            break;
                    }
                    bookName = book.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppDataManager.getInstance().cacheBook(BookReadActivity.this, String.valueOf(getBookId()), bookName, chapterId, true, new AppDataManager.CacheDownloadCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        // Only a successful cache of a book added just now saves it to the shelf
                        // with the current position.
                        if (result) {
                            if (bookDao != null && isFirstAdd) {
                                bookDao.saveToShelf(BookReadActivity.this, book, BookReadActivity.this.chapterId, chapterName, readPageIndex, true);
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Empty or "LOAD_FAILED" text stops speech. Longer text is split in two and queued as batch
     * items. Shorter text is spoken directly. speaking and pendingSpeechText are set only when the
     * engine returns a non-negative result.
     */
    private void speakChapter(String content) {

        if (TextUtils.isEmpty(content) || "LOAD_FAILED".equals(content)) {
            ToastUtils.show(R.string.book_recode_tts_failed_stop_txt);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopSpeech();
                }
            });
        } else {
            speechSegments.clear();
            // The test counts bytes in the platform default charset and the split counts
            // characters. For example, 600 characters of three bytes each are 1800 bytes, over
            // 1024, so two segments of 300 characters are queued.
            if (content.getBytes().length > 1024) {
                speechSegments.add(content.substring(0, content.length() / 2));
                speechSegments.add(content.substring(content.length() / 2));
            }
            if (speechSegments.size() > 0) {
                List<SpeechSynthesizeBag> contents = new ArrayList<>();
                for (String seg : speechSegments) {
                    SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
                    bag.setText(seg);
                    contents.add(bag);
                }
                int result = TtsManager.getInstance().addBags(contents);
                if (result >= 0) {
                    // Only the first segment becomes the pending text. speakText appends the last
                    // queued segment when it restarts.
                    this.pendingSpeechText = contents.get(0).getText();
                    this.speaking = true;
                }
            } else {
                int result = TtsManager.getInstance().speak(content);
                if (result >= 0) {
                    this.pendingSpeechText = content;
                    this.speaking = true;
                }
            }
        }
    }

    /**
     * Restarts from the pending text with the new voice. With nothing pending, the speaker stays
     * unchanged.
     */
    public void changeSpeaker(int speaker) {
        if (!TextUtils.isEmpty(pendingSpeechText)) {
            TtsManager.getInstance().release();
            TtsManager.getInstance().setSpeaker(speaker);
            speakChapter(pendingSpeechText);
        }
    }


    /**
     * Night mode and the eye shield take priority over the saved background colour. Four preset
     * colours set matching text colours. Any other hex is parsed as the background with default
     * text colour. Only the night and eye-shield branches and the generic branch change
     * nightModeOn; the preset branches leave it as it was.
     */
    private boolean applyTheme() {
        readMenuView.refreshTheme();
        try {
            if (SpUtils.getInstance().getBoolean("nightMode", false)) {
                ThemeManager.getInstance().setTheme(ThemeManager.ThemeMode.night);
                backgroundColor = Color.parseColor("#333333");
                readBookLayout.setBackgroundColor(backgroundColor);
                if (pageView != null) pageView.setBgColor(backgroundColor);
                nightModeOn = true;
                return true;
            } else if (SpUtils.getInstance().getBoolean("SP_BOOK_EYESHIELD_KEY", false)) {
                ThemeManager.getInstance().setTextColor(Color.parseColor("#111111"));
                backgroundColor = Color.parseColor("#00793F");
                readBookLayout.setBackgroundColor(backgroundColor);
                if (pageView != null) pageView.setBgColor(backgroundColor);
                nightModeOn = true;
            } else {
                ThemeManager.getInstance().setTheme(ThemeManager.ThemeMode.normal);
                String theme = UserSettings.getInstance().getBackgroundColorHex();
                // A saved "#000000" background is shown as "#E8D8B7" instead.
                if (theme.equals("#000000")) {
                    theme = "#E8D8B7";
                }
                if ("#1D1D1D".equals(theme)) {
                    ThemeManager.getInstance().setTextColor(Color.parseColor("#A1A1A1"));
                    backgroundColor = Color.parseColor("#1D1D1D");
                    readBookLayout.setBackgroundColor(backgroundColor);
                    if (pageView != null) {
                        pageView.setBgColor(backgroundColor);
                    }
                    return true;
                } else if ("#333333".equals(theme)) {
                    ThemeManager.getInstance().setTextColor(Color.parseColor("#888888"));
                    backgroundColor = Color.parseColor("#333333");
                    readBookLayout.setBackgroundColor(backgroundColor);
                    if (pageView != null) {
                        pageView.setBgColor(backgroundColor);
                    }
                    return true;
                } else if ("#00793F".equals(theme)) {
                    ThemeManager.getInstance().setTextColor(Color.parseColor("#111111"));
                    backgroundColor = Color.parseColor("#00793F");
                    readBookLayout.setBackgroundColor(backgroundColor);
                    if (pageView != null) {
                        pageView.setBgColor(backgroundColor);
                    }
                    return true;
                } else if ("#00794F".equals(theme)) {
                    ThemeManager.getInstance().setTextColor(Color.parseColor("#333301"));
                    backgroundColor = Color.parseColor("#00794F");
                    readBookLayout.setBackgroundColor(backgroundColor);
                    if (pageView != null) {
                        pageView.setBgColor(backgroundColor);
                    }
                    return true;
                } else {
                    ThemeManager.getInstance().setTextColor(0xFF414141);
                    backgroundColor = Color.parseColor(theme);
                    readBookLayout.setBackgroundColor(backgroundColor);
                    if (pageView != null) {
                        pageView.setBgColor(backgroundColor);
                    }
                    nightModeOn = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return false;
    }

    /**
     * closeTokenTime stores the time carried by the last close event received. closeTime is set
     * when this instance posts its own close event. onDestroy compares the two before posting.
     */
    private long closeTokenTime;
    private long closeTime;

    private BookDao bookDao;
    private CollectBook collectBook;
    private Book book;
    private String chapterId, chapterName;

    /**
     * Handles app events by their type string: theme and typography changes, close and foreground
     * notices, immersion switches, change-source results and import progress.
     */
    @Override
    protected void onEventCallback(EventMessage message) {
        String action = message.getType();
        if ("backgorund_view_id".equals(action)) {
            applyTheme();
            applyDayNightColors(nightModeOn);
            pageFactory.refreshBackground();
            if (UserSettings.getInstance().getPageMode() == 2 && pageView != null) {
                pageView.refreshBackground();
            }
        } else if ("interval_view_action".equals(action)) {
            // Line spacing, like font changes, is skipped while the current chapter is locked.
            if (!UserSettings.getInstance().isChapterLocked(findChapter(chapterId), false)) {
                ThemeManager.getInstance().nextLineSpacing();
                pageFactory.redraw();
            }
        } else if ("refresh_read_font".equals(action)) {
            if (!UserSettings.getInstance().isChapterLocked(findChapter(chapterId), false)) {
                ReadFont readFont = (ReadFont) message.getData();
                ThemeManager.getInstance().setFontPath(readFont.getLocalPath());
                pageFactory.redraw();
            }
        } else if ("random_close_read_key".equals(action)) {
            closeTokenTime = (long) message.getData();
            // A close event from another reader instance carries a different time, so this
            // instance finishes. Its own event carries its own closeTime and is ignored.
            if (closeTime != closeTokenTime) {
                onBackPressed();
            }
        } else if ("refresh_time_action".equals(action)) {
            int readType = UserSettings.getInstance().getPageMode();
            // The clock refresh redraws the factory's pages in mode 0 and only the page-counter
            // view in mode 1. Mode 2 is not refreshed here.
            switch (readType) {
                case 0: {
                    pageFactory.refreshTime();
                    break;
                }
                 case 1:{
                     slidePageView.postInvalidate();
                     break;
                 }
            }
        } else if ("refresh_bookmark_tablayout".equals(action)) {
            if (cateTabView != null && catalogFragment != null) {
                cateTabView.setText(catalogFragment.getCatalogueTitle());
            }
            if (bookmarkTabView != null && bookmarkFragment != null) {
                bookmarkTabView.setText(bookmarkFragment.getTitle());
            }
        } else if ("BOOKREAD_IMMERSION_READ".equals(action)) {
            String type = (String) message.getData();
            if (EventType.IMMERSION_READ_SHOW.equals(type)) {
                readMenuView.setImmersionRead(this);
            } else if (EventType.IMMERSION_READ_SWITCH.equals(type)) {
                // Switching immersion re-reads fullscreen and sets or clears the window flag the
                // same way applyFullScreen does. fullScreenStatus records that fullscreen was
                // turned off here.
                fullScreenMode = UserSettings.getInstance().isFullscreenMode();
                if (fullScreenMode) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    fullScreenStatus = false;
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setWindowStatusBarColor(this, android.R.color.black);
                    fullScreenStatus = true;
                }
            }
            // Every immersion event clears leaving, recomputes padding and redraws, so the page
            // area follows the new insets.
            ReadSettings.leaving = false;
            updateLayoutPadding();
            redrawLayout(true);
        } else if ("CHANGE_SOURCE_KEY".equals(action)) {
            // After a source change the current chapter's cached pages are dropped and it reloads
            // from page 0.
            bookCache.removeChapter(chapterId);
            readPageIndex = 0;
            pageFactory.setPageIndex(readPageIndex);
        } else if ("SWITCH_FOREGROUND_KEY".equals(action)) {
            boolean foreground = (boolean) message.getData();
            if (foreground) {
                // Coming back to the foreground redraws only when no load is showing and the
                // factory reports that it needs a reload.
                if (!isLoading()) {
                    boolean loadingChapter = pageFactory.needsReload();
                    if (loadingChapter) {
                        redrawLayout(true);
                    }
                }

            }
        } else if (EventType.IMPORT_BOOK_PROGRESS.equals(action)) {
            // Import progress codes "1", "2" and "3" pick the loading message. It is updated only
            // for local books and only while the message view exists.
            if (localBook && loadingMessageView != null) {
                String type = (String) message.getData();
                if ("1".equals(type)) {
                    loadingMessageView.setText(getString(R.string.import_book_get_charset_txt));
                } else if ("2".equals(type)) {
                    loadingMessageView.setText(getString(R.string.import_book_get_chapter_txt));
                } else if ("3".equals(type)) {
                    loadingMessageView.setText(getString(R.string.progress_dialog_holdon));
                }
            }
        }
    }

    private boolean destroyed;

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem menuItem) {

    }

    /**
     * Looks the chapter up by id under the current book id in UserSettings.
     */
    public ChapterBean findChapter(String chapterId) {
        return UserSettings.getInstance().getChapterBean(getBookId(), chapterId);
    }

    /**
     * Refreshes the screen locker whenever one of the watched brightness settings changes from
     * outside. The single-argument onChange forwards here with a null uri.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            if (!selfChange) {
                screenLocker.refresh();
            }
        }
    };
    private final Uri brightnessModeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    /**
     * This key has no constant in Settings.System, so it is looked up by name.
     */
    private final Uri autoBrightnessUri = Settings.System.getUriFor("screen_auto_brightness_adj");
    private boolean brightnessObserving = false;


    /**
     * Posting to the layout waits until it has been measured. Example: a 1080×1920 portrait layout
     * with a 150 px banner and a 60 px inset gives a 1080×1710 page area and tap zones of 360 by
     * 342. With reset true the pages are redrawn after the new size is set.
     */
    private synchronized void redrawLayout(final boolean reset) {
        readBookLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    viewWidth = readBookLayout.getWidth();
                    viewHeight = readBookLayout.getHeight();
                    if (adShown) {
                        viewHeight = viewHeight - adHeight;
                    }
                    viewHeight = viewHeight - statusBarHeight;
                    if (!portrait) {
                        viewWidth = viewWidth - (ReadSettings.navBarShown ? ReadSettings.navBarHeight : 0);
                    }
                    edgeWidth = (viewWidth / 3);
                    edgeHeight = (viewHeight / 5);
                    pageFactory.setViewSize(viewWidth, viewHeight);
                    if (reset) {
                        pageFactory.redraw();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private ReadBookLayout readBookLayout;
    private PageView pageView;

    private void setupSizeListener() {
        this.readBookLayout.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldW, int oldH) {
                // Reacts only when the width or the height changes from one non-zero value to
                // another, and not while leaving is set. The first layout pass (old size 0) and
                // size changes while another screen is on top are ignored.
                if (!ReadSettings.leaving && (h != 0 && oldH != 0 && oldH != h || w != 0 && oldW != 0 && oldW != w)) {
                    try {
                        viewWidth = w;
                        viewHeight = h;
                        if (adShown) {
                            viewHeight = viewHeight - adHeight;
                        }
                        viewHeight = viewHeight - statusBarHeight;
                        if (!portrait) {
                            viewWidth = viewWidth - (ReadSettings.navBarShown ? ReadSettings.navBarHeight : 0);
                        }
                        // The tap zones here come from the raw new width and height, before the
                        // banner, inset and nav bar are subtracted.
                        edgeWidth = (w / 3);
                        edgeHeight = (h / 5);
                        pageFactory.setViewSize(viewWidth, viewHeight);
                        pageFactory.redraw();
                        updateLayoutPadding();
                        if (pageView != null) {
                            pageView.updateSize();
                        }
                        int readPage = bookPager.getCurrentPosition();
                        pageFactory.syncPageView(readPage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private ShelfAdManager adManager;
    /**
     * Event 41 undoes initAd. It records the banner as closed, destroys the ad, restores the 30 dp
     * page-info bar and hides the ad view. It then gives the banner height back to the page area
     * and recomputes the tap zones before redrawing.
     */
    private AdCloseListener adListener = new AdCloseListener() {
        @Override
        public void onAdEvent(int adAction) {
            switch (adAction) {
                case 41:
                    AdConfig.getInstance().bannerBottomClosed = true;
                    adManager.destroy();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(30));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    slidePageView.setLayoutParams(layoutParams);
                    slidePageView.setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
                    adView.setVisibility(View.GONE);
                    pageFactory.setAdVisible(false);
                    adShown = AdConfig.getInstance().isBannerBottomShown();
                    viewHeight = viewHeight + adHeight;
                    edgeWidth = (viewWidth / 3);
                    edgeHeight = (viewHeight / 5);
                    pageFactory.setViewSize(viewWidth, viewHeight);
                    pageFactory.redraw();
                    break;
            }
        }
    };

    /**
     * When the banner is enabled, the ad view is inflated and the factory is told to leave room
     * for it. The page-info view is made adHeight plus 30 dp tall at the bottom, with adHeight of
     * bottom padding, so its text sits above the banner.
     */
    private void initAd() {
        this.adShown = AdConfig.getInstance().isBannerBottomShown();
        if (adShown) {
            ViewStub adStub = (ViewStub) findViewById(R.id.adview_layout);
            adView = adStub.inflate();
            adView.setVisibility(View.VISIBLE);
            pageFactory.setAdVisible(true);
            if (adManager == null) {
                adManager = new ShelfAdManager();
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adHeight + verticalPadding);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            slidePageView.setLayoutParams(params);
            slidePageView.setPadding(horizontalPadding, 0, horizontalPadding, adHeight);
            adManager.loadAds(this, adView, AdConfig.getInstance().getBannerBottom(), adListener);
        }
    }

    /**
     * Updates the position fields only, without loading anything. This is the only place
     * chapterName is set.
     */
    public void setReadPosition(String chapterId, String chapterName, int readPage) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.readPageIndex = readPage;
    }

    private int readPageIndex;

    /**
     * Safe to call from background threads because the change is posted to the UI thread.
     * hideLoading works the same way.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the view's visibility directly.
     */
    private boolean isLoading() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the vertical mode shows a title and counter. When the chapter has no name, the name is
     * looked up in UserSettings by chapter id.
     */
    public void updateChapterTitle(BookChapter bookChapter) {
        try {
            if (bookChapter != null) {
                int pageType = UserSettings.getInstance().getPageMode();
                if (pageType == 1 && bookChapter != null) {
                    String titleName = bookChapter.getChapterName();
                    if (TextUtils.isEmpty(titleName)) {
                        titleName = UserSettings.getInstance().getChapterName(getBookId(), bookChapter.getChapterId());
                    }
                    chapterTitleView.setText(titleName);
                    slidePageView.setPageInfo(bookChapter.getReadPage(), bookChapter.getAllPage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the page at the current position aloud, but only while speaking.
     */
    public void speakCurrentPage() {
        if (speaking) {
            speakChapter(pageFactory.getPageContent(chapterId, readPageIndex));
        }
    }

    /**
     * The chapter to preload is the one whose id equals the current chapter's next-id field.
     */
    public void preloadNextChapter(String chapterId) {
        ChapterBean chapterBean = findChapter(chapterId);
        if (chapterBean != null) {
            preloadChapter(findChapter(chapterBean.getNid()));
        }
    }

    /**
     * Runs on TaskExecutor. A chapter already cached is skipped. A downloaded chapter is
     * fetched again only if deleting its file succeeds. Otherwise it is fetched only when no pages
     * for it are in memory.
     */
    private void preloadChapter(final ChapterBean chapterBean) {
        if (chapterBean != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String oid = chapterBean.getOid();
                    String name = chapterBean.getName();
                    if (!UserSettings.getInstance().isChapterCached(oid)) {
                        if (UserSettings.getInstance().isChapterDownloaded(getBookId(), oid, false)) {
                            if (BookChapterUtils.deleteChapterFile(getBookId(), oid)) {
                                pageFactory.preloadChapter(getBookId(), oid, name);
                            }
                        } else {
                            List<Vector> pages = bookCache.getChapterPages(oid);
                            if (pages == null || pages.size() == 0) {
                                pageFactory.preloadChapter(getBookId(), oid, name);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflated once. The view and the factory are given references to each other, and the
     * background is applied before first display. Below API 21 the view draws in a software layer.
     */
    private void initPageView() {
        if (pageView == null) {
            ViewStub pageStub = (ViewStub) findViewById(R.id.read_pv_page);
            pageView = (PageView) pageStub.inflate();
            pageView.updateSize();
            pageFactory.setPageView(pageView);
            pageView.setPageFactory(pageFactory);
            applyPageBackground();
            if (Build.VERSION.SDK_INT < 21) {
                pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            pageView.setTouchListener(new PageView.PageTouchListener() {

                @Override
                public void onCenterClick() {
                    toggleMenu();
                }

                @Override
                public boolean canTurn() {
                    // A tap that closes the menu does not also turn the page, and no turn starts
                    // while the factory is still loading a page.
                    if (readMenuView.isShowing()) {
                        readMenuView.hide();
                        return false;
                    }
                    if (pageFactory.isPageLoading()) {
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean hasPrev() {
                    return true;
                }

                @Override
                public boolean hasNext() {
                    return true;
                }

                @Override
                public void onCancelTurn() {

                }
            });
        }
    }

    /**
     * Uses the same choice of background colour as applyTheme, but only for PageView and without
     * changing text colour or nightModeOn.
     */
    private void applyPageBackground() {
        try {
            if (SpUtils.getInstance().getBoolean("nightMode", false)) {
                int bgColor = Color.parseColor("#333333");
                if (pageView != null) {
                    pageView.setBgColor(bgColor);
                }
            } else if (SpUtils.getInstance().getBoolean("SP_BOOK_EYESHIELD_KEY", false)) {
                int bgColor = Color.parseColor("#00793F");
                if (pageView != null) {
                    pageView.setBgColor(bgColor);
                }
            } else {

                String theme = UserSettings.getInstance().getBackgroundColorHex();
                if ("#1D1D1D".equals(theme)) {
                    int bgColor = Color.parseColor("#1D1D1D");
                    if (pageView != null) {
                        pageView.setBgColor(bgColor);
                    }
                } else if ("#333333".equals(theme)) {
                    int bgColor = Color.parseColor("#333333");
                    if (pageView != null) {
                        pageView.setBgColor(bgColor);
                    }
                } else if ("#00793F".equals(theme)) {
                    int bgColor = Color.parseColor("#00793F");
                    if (pageView != null) {
                        pageView.setBgColor(bgColor);
                    }
                } else if ("#00794F".equals(theme)) {
                    int bgColor = Color.parseColor("#00794F");
                    if (pageView != null) {
                        pageView.setBgColor(bgColor);
                    }
                } else {
                    int bgColor = Color.parseColor(theme);
                    if (pageView != null) {
                        pageView.setBgColor(bgColor);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    private void registerBrightnessObserver() {
        try {
            if (brightnessObserver != null && !brightnessObserving) {
                ContentResolver resolver = getContentResolver();
                // Unregistering first ensures the observer is never registered twice for the same
                // uris. The brightnessObserving flag also skips repeat calls.
                resolver.unregisterContentObserver(brightnessObserver);
                resolver.registerContentObserver(brightnessModeUri, false, brightnessObserver);
                resolver.registerContentObserver(brightnessUri, false, brightnessObserver);
                resolver.registerContentObserver(autoBrightnessUri, false, brightnessObserver);
                brightnessObserving = true;
            }
        } catch (Throwable t) {

        }
    }

    private void unregisterBrightnessObserver() {
        try {
            if (brightnessObserver != null && brightnessObserving) {
                getContentResolver().unregisterContentObserver(brightnessObserver);
                brightnessObserving = false;
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus, auto reading resumes its scroll and lock. Window flags are applied
        // again unless the menu is open or this is the first focus, since onCreate already set
        // them. Menu lock timing restarts when not auto reading.
        if (hasFocus) {
            if (autoReading) {
                if (scrollPaintView != null) {
                    scrollPaintView.startScroll();
                    readMenuView.hideAutoReadMenu();
                }
                screenLocker.setLocked(true);
            }
            if (!readMenuView.isShowing() && !firstFocus) {
                applyFullScreen();
                applyImmersion();
            }
            if (screenLocker != null) {
                screenLocker.refresh();
            }
            if (!autoReading) {
                scheduleHideMenu();
            }
            // leaving is cleared one second after focus returns, so size changes caused by the
            // window coming back are still ignored by the size listener.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReadSettings.leaving = false;
                }
            }, 1000);
        } else {
            ReadSettings.leaving = true;
        }
        firstFocus = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Both fields stay equal until this instance receives another instance's close event, so
        // the shared page cache is cleared only when no other reader closed meanwhile.
        // postCloseEvent sets closeTime only after this check.
        if (closeTime == closeTokenTime) {
            bookCache.clear();
        }
        if(batteryReceiver != null){
            unregisterReceiver(batteryReceiver);
        }
        if (adManager != null) {
            adManager.destroy();
        }

        if (pageFactory != null) {
            pageFactory.onDestroy();
        }
        // Cancelling the load stops a book from being set up after the screen is gone. Pending
        // handler work is removed last, once every other release has run.
        if(loadTask != null){
            loadTask.cancel(true);
        }
        postCloseEvent();

        UserSettings.getInstance().release();

        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Broadcasts this instance's close time so other open reader instances finish themselves in
     * onEventCallback.
     */
    private void postCloseEvent() {
        closeTime = System.currentTimeMillis();
        EventMessage<Object> message = new EventMessage<>();
        message.setType("random_close_read_key");
        message.setData(closeTime);
        org.greenrobot.eventbus.EventBus.getDefault().post(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.resume();
        }
        if (pageFactory != null) {
            pageFactory.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBrightnessObserver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBrightnessObserver();
    }

    private boolean portrait;

    @Override
    public void onPause() {
        super.onPause();
        // Leaving in landscape sets leaving, so the size change on return does not trigger a
        // relayout.
        if (!UserSettings.getInstance().isPortrait()) {
            ReadSettings.leaving = true;
        }
        if (screenLocker != null) {
            screenLocker.restoreScreen();
        }
        if (adManager != null) {
            adManager.pause();
        }
        if (pageFactory != null) {
            pageFactory.onPause();
        }

        // Auto reading pauses its scroll and releases the screen lock. onWindowFocusChanged starts
        // both again.
        if (autoReading) {
            if (this.scrollPaintView != null) {
                this.scrollPaintView.stopScroll();
            }
            screenLocker.setLocked(false);
        }
    }

    /**
     * A chapter whose next-id is "-1" is the book's last. With lastPage false, being in that
     * chapter is enough. With lastPage true, readPageIndex must equal its last cached page index.
     * Otherwise the pager's current chapter must have readPage equal to allPage; for example page
     * 12 of 12 returns true.
     */
    public boolean isAtBookEnd(boolean lastPage) {
        try {
            boolean isEnd;
            ChapterBean chapterBean = findChapter(chapterId);
            if (chapterBean != null && "-1".equals(chapterBean.getNid())) {
                if (lastPage) {
                    isEnd = (readPageIndex == this.bookCache.getLastPageIndex(chapterBean.getOid()));
                } else {
                    isEnd = true;
                }
            } else {
                isEnd = false;
            }
            if (!lastPage || isEnd) {
                return isEnd;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        try {
            // Fall back to the page position of the chapter shown in the pager
            BookChapter bookChapter = this.pageFactory.getChapter(bookPager.getCurrentPosition());
            ChapterBean chapterBean = findChapter(chapterId);
            if (bookChapter != null && chapterBean != null) {
                return "-1".equals(chapterBean.getNid()) && bookChapter.getReadPage() == bookChapter.getAllPage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * True only on page 1 when the current chapter's previous-id is reported as cached by
     * UserSettings. Every other case, including an exception, returns false.
     */
    public boolean isAtBookStart() {
        try {
            ChapterBean chapterBean = findChapter(chapterId);
            if (chapterBean != null && UserSettings.getInstance().isChapterCached(chapterBean.getPid())) {
                if (readPageIndex == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void openEndActivity() {
        // The end screen opens only when publishHidden is false. It receives the night and
        // eye-shield flags to match its colours, and leaving is set before it takes the window.
        if (!AdConfig.getInstance().publishHidden) {
            ReadSettings.leaving = true;
            Intent bookReadEnd = new Intent(this, BookReadEndActivity.class);
            bookReadEnd.putExtra("isNight", SpUtils.getInstance().getBoolean("nightMode", false));
            bookReadEnd.putExtra("isEye", SpUtils.getInstance().getBoolean("SP_BOOK_EYESHIELD_KEY", false));
            startActivity(bookReadEnd);
        }
    }


    /**
     * Shows whether a bookmark exists at the current chapter and page.
     */
    public void updateBookmarkStatus() {
        try {
            boolean isBookmark = UserSettings.getInstance().isBookmarked(getBookId(), chapterId, readPageIndex);
            if (isBookmark) {
                readMenuView.setBookMarkStatus(true);
            } else {
                readMenuView.setBookMarkStatus(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChapterProgress() {
        if (UserSettings.getInstance().isBookSaved(getBookId())) {
            // The counter is one-based, so the fifth chapter of 120 shows "5/120". Nothing is
            // shown for books that are not saved or chapters the menu cannot find.
            ChapterBean bean = readMenuView.findChapterInfo(chapterId);
            if (bean != null) {
                ChapterProgressTip.show(BookReadActivity.this, bean.getName(), (bean.getPosition() + 1) + "/" + readMenuView.getChapterCount());
            }
        }
    }

    public void onBookmarkSelected(boolean bookmark, ChapterBean bookmarkBean) {
        try {
            // When bookmark is true, the bookmark's chapter opens at page 0. Otherwise only a
            // progress tip for that chapter is shown.
            if (bookmark) {
                chapterId = bookmarkBean.getOid();
                pageFactory.loadChapter(getBookId(), chapterId);
                readPageIndex = 0;
                pageFactory.setPageIndex(readPageIndex);
            } else {
                ChapterProgressTip.show(BookReadActivity.this, bookmarkBean.getName(), (bookmarkBean.getPosition() + 1) + "/" + readMenuView.getChapterCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloading means asking the factory for page 0 of the current chapter again, with a toast and
     * the menu closed.
     */
    public void reloadChapter() {
        ToastUtils.show(R.string.bookread_reload_txt);
        readPageIndex = 0;
        pageFactory.setPageIndex(readPageIndex);
        hideMenu();
    }

    public String getBookId() {
        // Returns an empty string until the Book is set, so callers before loading finishes still
        // get a non-null id.
        return book != null ? book.getId() : "";
    }

    /**
     * File and cache deletion runs on TaskExecutor. The reload at page 0 then runs on the UI
     * thread, after the old copy is gone.
     */
    private void refreshChapter(final String chapterId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showLoading();
                try {
                    BookChapterUtils.deleteChapterFile(getBookId(), chapterId);
                    bookCache.removeChapter(chapterId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readPageIndex = 0;
                        pageFactory.setPageIndex(readPageIndex);
                        ToastUtils.show(R.string.book_refresh_finish_txt);
                    }
                });
            }
        });
    }

    /**
     * Runs off the UI thread because speakText releases and restarts the engine. The loading
     * overlay is posted first.
     */
    private void startReadAloud(final String speaker) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showLoading();
                speakText(speaker);
            }
        });
    }

    private void speakText(String speaker) {
        // When a split page is being spoken, the last queued segment is appended so the restart
        // covers the rest of the page.
        if (speechSegments.size() > 0) {
            pendingSpeechText = pendingSpeechText + speechSegments.get(speechSegments.size() - 1);
        }
        TtsManager.getInstance().release();
        TtsManager.getInstance().setSpeaker(Integer.parseInt(speaker));
        speakChapter(pendingSpeechText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // During auto reading touches pass through untouched. Otherwise a press cancels any
        // pending lock or unlock, and a release schedules it again according to the close mode.
        if (autoReading) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelHideMenu();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            scheduleHideMenu();
        }
        return super.dispatchTouchEvent(event);
    }

    private void cancelHideMenu() {
        mainHandler.removeCallbacks(hideMenuTask);
        mainHandler.removeCallbacks(showMenuTask);
    }

    /**
     * Close mode 0 unlocks at once. Mode 4 locks at once. Modes 1, 2 and 3 lock now and unlock
     * after 3, 5 or 10 minutes (180000, 300000, 600000 ms). Any other value locks and posts the
     * unlock with no delay.
     */
    private void scheduleHideMenu() {
        try {
            cancelHideMenu();
            long delay = 0;
            int menuMode = UserSettings.getInstance().getCloseMode();
            if (menuMode == 0) {
                mainHandler.post(showMenuTask);
            } else {
                if (menuMode == 1) {
                    delay = 180000;
                } else if (menuMode == 2) {
                    delay = 300000;
                } else if (menuMode == 3) {
                    delay = 600000;
                } else if (menuMode == 4) {
                    mainHandler.post(hideMenuTask);
                    return;
                }
                mainHandler.post(hideMenuTask);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(showMenuTask);
                    }
                }, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Runnable hideMenuTask = new Runnable() {
        @Override
        public void run() {
            // Locks the screen through screenLocker. Posted by scheduleHideMenu; showMenuTask
            // below does the reverse.
            screenLocker.setLocked(true);
        }
    };

    private Runnable showMenuTask = new Runnable() {
        @Override
        public void run() {
            screenLocker.setLocked(false);
        }
    };

    /**
     * Supplies tap and fling handling for the pager. Fling distance and speed are measured against
     * the system touch slop.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        private int touchSlop;

        public TouchGestureListener() {
            this.touchSlop = ViewConfiguration.get(BookReadActivity.this).getScaledTouchSlop();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return handleTap(event);
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolling while the menu is open only closes it and consumes the gesture.
            if (readMenuView.isShowing()) {
                hideMenu();
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (readMenuView.isShowing()) {
                    toggleMenu();
                } else {
                    if (bookPager.getViewPagerType() == RecyclerViewPager.ScrollType.horizontal) {
                        if (e1.getX() - e2.getX() > touchSlop && Math.abs(velocityX) > touchSlop) {
                            if (isAtBookEnd(true)) {
                                openEndActivity();
                            }
                        } else if (e2.getX() - e1.getX() > touchSlop && Math.abs(velocityX) > touchSlop) {

                        }
                    } else {
                        if (isAtBookEnd(true)) {
                            if (e1.getY() - e2.getY() > touchSlop && Math.abs(velocityY) > touchSlop) {
                                openEndActivity();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    /**
     * Example with a 1080×1800 page: tap zones are 360 by 360. A tap at (500, 900) opens the menu.
     * (100, 100) goes back and (900, 100) goes forward. (500, 1700) goes forward, and in the
     * middle band x below 360 goes back, x of 720 or more forward. With click-next enabled, every
     * tap outside the centre goes forward.
     */
    private boolean handleTap(MotionEvent event) {
        try {
            if (readMenuView.isShowing()) {
                toggleMenu();
            } else {
                float x = event.getX();
                float y = event.getY();
                if (inCenterArea((int) x, (int) y)) {
                    toggleMenu();
                } else if (UserSettings.getInstance().isFullscreenClickNext()) {
                    pageFactory.nextPage();
                } else {
                    if ((x < edgeWidth && y < edgeHeight)) {
                        pageFactory.prevPage();
                    } else if ((x > viewWidth - edgeWidth && y < edgeHeight)) {
                        pageFactory.nextPage();
                    } else if (y < edgeHeight) {
                        pageFactory.prevPage();
                    } else if ((x < edgeWidth && y > viewHeight - edgeHeight)) {
                        pageFactory.prevPage();
                    } else if ((x > viewWidth - edgeWidth && y > viewHeight - edgeHeight)) {
                        pageFactory.nextPage();
                    } else if (y > viewHeight - edgeHeight) {
                        pageFactory.nextPage();
                    } else if (inClickZone(x, y)) {
                        pageFactory.prevPage();
                    } else {
                        pageFactory.nextPage();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Strict comparisons, so a tap exactly on a zone edge is not in the centre.
     */
    private boolean inCenterArea(int x, int y) {
        if (x > edgeWidth && x < viewWidth - edgeWidth && y > edgeHeight && y < viewHeight - edgeHeight) {
            return true;
        }
        return false;
    }

    /**
     * In the top and bottom bands the left half counts. In the middle band only the left third
     * counts. handleTap reaches this only for middle-band taps.
     */
    public boolean inClickZone(float x, float y) {
        if (y < edgeHeight) {
            return x < viewWidth / 2;
        }
        if (y > viewHeight - edgeHeight) {
            return x < viewWidth / 2;
        }
        return x < edgeWidth;
    }

    private void toggleMenu() {
        if (readMenuView.isShowing()) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private boolean handleTouch(MotionEvent event) {
        boolean result = true;
        // While speaking, gestures are skipped: each press toggles the read-aloud menu and the
        // touch is consumed.
        if (speaking) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (readMenuView.isReadAloudMenuShown()) {
                    readMenuView.hideReadAloudMenu();
                } else {
                    readMenuView.showReadAloudMenu();
                }
            }
        } else {
            result = gestureDetector.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Opening the menu also refreshes the book progress display for saved books.
     */
    private void showMenu() {
        readMenuView.show();
        if (UserSettings.getInstance().isBookSaved(getBookId())) {
            readMenuView.showBookProgress(getBookId(), chapterId);
        }
    }

    private void hideMenu() {
        if (readMenuView.isShowing()) {
            readMenuView.hide();
        }
    }

    /**
     * Releases the engine and clears every speaking state. In mode 2 the PageView is synced and
     * hidden on the next pass of the handler, then shown 200 ms later so it comes back at the
     * pager's page.
     */
    private void stopSpeech() {
        TtsManager.getInstance().release();
        this.speaking = false;
        readMenuView.hideReadAloudMenu();
        readMenuView.resetReadAloud();
        pageFactory.setSpeaking(false);
        if (UserSettings.getInstance().getPageMode() == 2) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int cachePage = bookPager.getCurrentPosition();
                    pageFactory.syncPageView(cachePage);
                    if (pageView != null) {
                        pageView.setVisibility(View.INVISIBLE);
                    }
                }
            });
            if (pageView != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageView.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }

    }

    private boolean speaking;

    private String pendingSpeechText;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result = true;
        // Code 4 goes to handleBackKey. When not auto reading or speaking, 25 turns forward and 24
        // back, only on the first press of a held key. With flip-page off they are returned as
        // unhandled so the system acts on them. In mode 2 the turn runs through the
        // PageView-specific factory calls.
        if (keyCode == 4) {
            handleBackKey();
        } else if (!autoReading && !this.speaking && keyCode == 25) {
            if (keyEvent.getRepeatCount() == 0) {
                if (!UserSettings.getInstance().isFlipPage()) {
                    result = false;
                } else {
                    if (UserSettings.getInstance().getPageMode() == 2) {
                        pageFactory.turnNextPage();
                    } else {
                        pageFactory.nextPage();
                    }
                    hideMenu();
                }
            }
        } else if (!autoReading && !this.speaking && keyCode == 24) {
            if (keyEvent.getRepeatCount() == 0) {
                if (!UserSettings.getInstance().isFlipPage()) {
                    result = false;
                } else {
                    if (UserSettings.getInstance().getPageMode() == 2) {
                        pageFactory.turnPrevPage();
                    } else {
                        pageFactory.prevPage();
                    }
                    hideMenu();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up of 24 or 25 is consumed under the same conditions that onKeyDown acted on.
        if ((keyCode == 25 && !autoReading && !this.speaking) || (keyCode == 24 && !autoReading && !this.speaking)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Back closes the innermost open state first: bookmark editing, the drawer, the read-aloud
     * menu or speech, auto reading, then the menu or its panel. Only when none applies, or an
     * exception occurs, does it fall through to exitReader.
     */
    private void handleBackKey() {
        try {
            if (bookmarkFragment != null && bookmarkFragment.isEditing()) {
                bookmarkFragment.exitEditMode();
                return;
            } else if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeDrawer(GravityCompat.START);
                return;
            } else if (this.speaking) {
                if (readMenuView.isReadAloudMenuShown()) {
                    readMenuView.hideReadAloudMenu();
                } else {
                    stopSpeech();
                    ToastUtils.show(R.string.book_voice_is_exit_txt);
                }
                return;
            } else if (this.autoReading) {
                stopAutoRead();
                ToastUtils.show(R.string.book_auto_read_is_exit_txt);
                return;
            } else {
                if (ReadSettings.isImmersionEnabled()) {
                    if (readMenuView.dismissPanel()) {
                        hideMenu();
                        return;
                    }
                } else {
                    if (readMenuView.isShowing()) {
                        hideMenu();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitReader();
    }

    private void exitReader() {
        // A book not on the shelf asks first. Confirming saves it with the current position when
        // addToShelf returns false, then leaves. Cancelling leaves without saving. A book already
        // on the shelf closes an open menu panel or leaves.
        try {
            CollectBook collectBook = bookDao.findCollectBook(getBookId());
            if (collectBook == null) {
                showTipDialog(BookReadActivity.this, ResourceUtils.getString(R.string.txt_is_add_bookshlef_txt), new DialogTips.OnOkListener() {
                    @Override
                    public void onOk() {
                        if (!bookDao.addToShelf(BookReadActivity.this, true)) {
                            try {
                                if (book != null) {
                                    bookDao.saveToShelf(BookReadActivity.this, book, chapterId, chapterName, readPageIndex, true);
                                    ResourceUtils.notifyShelfChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            onBackPressed();
                        }

                    }
                }, new DialogTips.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        onBackPressed();
                    }
                }, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (readMenuView.dismissPanel()) {
            readMenuView.closePanel();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling, and clears leaving.
        finish();
        ReadSettings.leaving = false;
    }
}
