/*
 * Shows one book's detail page. The static start helper passes a Book holding only the id in the
 * "book" extra. onCreate binds the views, and initData asks BookDetailPresenter for the full
 * record and CommentManager for comments, and records a hit. The results arrive through the
 * BookDetailView callbacks bindBook, onLoadFailed and showComments, which fill the header, the
 * author and same-category lists and the first comments, and hide the loading layer. The book,
 * bookId and inShelf fields are shared with the click listener, so shelf, read, cache, recommend
 * and share act on the record last bound. Shelf state is re-read from BookDao on resume, after the
 * reader returns and after each shelf change.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.BookListAdManager;
import com.nornenix.ebook.app.ad.FeedAdManager;
import com.nornenix.ebook.app.ad.ShelfAdManager;
import com.nornenix.ebook.app.adapter.CommentAdapter;
import com.nornenix.ebook.app.adapter.SameCategoryBookAdapter;
import com.nornenix.ebook.app.adapter.SameUserBookAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.CommentItem;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.mvp.model.BookDao;
import com.nornenix.ebook.app.presenter.BookDetailPresenter;
import com.nornenix.ebook.app.presenter.CommentManager;
import com.nornenix.ebook.app.mvp.view.BookDetailView;
import com.nornenix.ebook.app.display.AppDataManager;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.ExpandableTextView;
import com.nornenix.ebook.app.widget.ObservableScrollView;
import com.nornenix.ebook.app.widget.StarBar;
import com.nornenix.ebook.app.widget.StarRateDialog;
import com.nornenix.ebook.app.widget.blurry.Blurry;
import com.nornenix.ebook.app.widget.decoration.ItemDividerDecoration;
import com.nornenix.ebook.app.widget.fancybuttons.FancyButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书籍详情
 */
public class BookDetailActivity extends BaseActivity implements BookDetailView {

    /**
     * 加载层
     */
    private RelativeLayout loadingContainer;
    /**
     * 错误视图
     */
    private LinearLayout errorLayout;
    /**
     * 进度动画视图
     */
    private LinearLayout progressLayout;
    /**
     * 进度动画
     */
    private AnimationDrawable loadingAnimation;

    /**
     * Local shelf store. refreshShelfState asks it whether the current id is collected, and the
     * shelf and cache buttons add or remove books through it.
     */
    private BookDao bookShelfManager;
    /**
     * Id used for every load, hit, comment and shelf call. It becomes an empty string when the
     * intent carries no book or the book matches the blocked list.
     */
    private String bookId;

    private ObservableScrollView scrollView;
    private RelativeLayout contentLayout;
    private ImageView blurBackground;

    private TextView nameText;
    private TextView authorText;
    private TextView authorBooksText;
    private FancyButton shelfButton;
    private ImageView coverImage;
    private ExpandableTextView introText;

    /**
     * Detail rows filled one by one in bindBook; each keeps its layout text until a record loads.
     */
    private TextView sourceText;
    private TextView typeText;
    private TextView updateTimeText;
    private TextView lastChapterText;

    /**
     * Author list and its adapter; the adapter is rebuilt on each showAuthorBooks call, and
     * authorMoreText's text doubles as the expand/collapse state.
     */
    private RecyclerView authorRecycler;
    private SameUserBookAdapter authorAdapter;
    private TextView authorMoreText;

    private TextView scoreText;
    private StarBar starBar;

    /**
     * Grid of four same-category books, resampled by the refresh button.
     */
    private RecyclerView sameCategoryRecycler;
    private SameCategoryBookAdapter sameCategoryAdapter;

    /**
     * Starts as the Book from the intent, which start() fills with only the id, and is replaced by
     * the loaded record in bindBook. Name, author and chapter fields are only reliable after a
     * successful load.
     */
    private Book book;
    /**
     * Both loaders receive this activity and report back through the BookDetailView methods below.
     */
    private BookDetailPresenter bookDetailPresenter;
    private CommentManager commentLoader;
    private RecyclerView commentRecycler;
    private LinearLayout commentMoreLayout;
    private CommentAdapter commentAdapter;
    /**
     * Created in loadBannerAd only when the detail banner is enabled. The lifecycle methods check
     * it for null because it may never exist.
     */
    private ShelfAdManager bannerAdController;
    /**
     * Inflated once from its ViewStub and hidden again by the ad close handler.
     */
    private View adView;
    /**
     * Both feed ad managers are created in bindBook, so they stay null until a book has loaded.
     */
    private BookListAdManager nativeListAdController;
    private FeedAdManager gdtAdController;

    /**
     * Mirrors the last BookDao lookup made by refreshShelfState. The shelf button uses it to
     * choose between removing and adding, and the cache button uses it to skip the shelf-full
     * check.
     */
    private boolean inShelf;

    /**
     * Does nothing for a null or empty id. The Book it sends carries only the id; the new screen
     * loads the rest itself.
     */
    public static void start(Context context, String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            Book book = new Book();
            book.setId(bookId);
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("book", book);
            AppNavigator.getInstance().startActivity(context, intent);
        }
    }

    /**
     * Order matters here. setContentView must come before any view lookup. initViews must run
     * before initData, because refreshShelfState writes to shelfButton and the loading views must
     * exist before a load can report back.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        initViews();
        initData();
        loadBannerAd();
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onEventCallback(EventMessage eventMessage) {
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    /**
     * The list item click handlers use this as the Context for starting another detail screen.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * May return an empty string; callers pass it on unchanged, so a blocked or missing book is
     * requested with an empty id.
     */
    private String getBookId() {
        return bookId;
    }

    /**
     * Reads the intent's Book, clears the id for blocked titles, then starts the book load, the
     * comment load and the hit record. Each call sits in its own try, so one failure does not stop
     * the others. The final refreshShelfState(false) sets the shelf button without notifying other
     * screens.
     */
    private void initData() {
        bookShelfManager = new BookDao();
        bookDetailPresenter = new BookDetailPresenter(this);
        commentLoader = new CommentManager(this);
        book = (Book) getIntent().getSerializableExtra("book");
        // A missing extra leaves book null and bookId empty.
        bookId = book != null ? book.getId() : "";


        // Only the name and author already in the intent can be compared here. For books opened
        // through start() these are not set, so the check is repeated on the loaded record in
        // bindBook.
        if (isBlocked(book)) {
            bookId = "";
        }

        try {
            bookDetailPresenter.loadBook(String.valueOf(getBookId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Comments are requested in parallel with the book and arrive through showComments.
            commentLoader.loadComments(getBookId(), book.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bookDetailPresenter.recordHit(getBookId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshShelfState(false);
    }

    /**
     * Looks the id up in BookDao and switches the button text, the icon and inShelf together. Pass
     * true only after a user-driven change, so that ResourceUtils.notifyShelfChanged runs;
     * startup, resume and the reader's return pass false. An exception leaves the previous button
     * state in place.
     */
    private void refreshShelfState(boolean isClick) {
        try {
            if (bookShelfManager != null && bookShelfManager.findCollectBook(getBookId()) != null) {
                shelfButton.setText(ResourceUtils.getString(R.string.txt_remove_bookshlef_txt));
                shelfButton.setIconResource(R.drawable.bd_removebs);
                inShelf = true;
            } else {
                shelfButton.setText(ResourceUtils.getString(R.string.txt_add_bookshlef_txt));
                shelfButton.setIconResource(R.drawable.bd_addbs);
                inShelf = false;
            }
            if (isClick) {
                ResourceUtils.notifyShelfChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and wires the buttons to the shared clickListener. That listener is a field
     * initializer, so it already exists when this runs, even though it is declared further down.
     * The three lists disable nested scrolling so they move with the outer ObservableScrollView.
     */
    private void initViews() {
        initLoadingView();
        nameText = (TextView) findViewById(R.id.activity_book_detail_name_txt);
        authorText = (TextView) findViewById(R.id.activity_book_detail_author_txt);
        introText = (ExpandableTextView) findViewById(R.id.book_detail_intro_text);
        coverImage = (ImageView) findViewById(R.id.activity_book_detail_icon);

        authorBooksText = (TextView) findViewById(R.id.book_detail_author_othder_books_txt);
        sourceText = (TextView) findViewById(R.id.activity_book_detail_source_txt);
        typeText = (TextView) findViewById(R.id.activity_book_detail_type_txt);
        updateTimeText = (TextView) findViewById(R.id.activity_book_detail_newchapter_time_txt);
        lastChapterText = (TextView) findViewById(R.id.activity_book_detail_newchapter_title_txt);

        scoreText = (TextView) findViewById(R.id.activity_book_detail_starbar_txt);
        starBar = (StarBar) findViewById(R.id.activity_book_detail_starbar);
        starBar.setOpenStar(false);
        findViewById(R.id.activity_book_detail_starbar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the book field as it is at click time; before a load
                // finishes, this is the id-only Book from the intent.
                StarRateDialog dialog = new StarRateDialog(BookDetailActivity.this, book);
                dialog.show();
            }
        });
        authorRecycler = (RecyclerView) findViewById(R.id.book_detail_author_recyclerView);
        authorRecycler.setLayoutManager(new LinearLayoutManager(this));
        authorRecycler.setHasFixedSize(true);
        authorRecycler.setNestedScrollingEnabled(false);

        sameCategoryRecycler = (RecyclerView) findViewById(R.id.book_detail_recommend_recyclerView);
        // Four columns match the four books pickRandomBooks returns when the list is longer than
        // four.
        sameCategoryRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        sameCategoryRecycler.setHasFixedSize(true);
        sameCategoryRecycler.setNestedScrollingEnabled(false);

        commentRecycler = (RecyclerView) findViewById(R.id.book_detail_comment_recyclerview);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentRecycler.addItemDecoration(new ItemDividerDecoration(ResourceUtils.getColor(R.color.parting_line_color), DensityUtils.dp2px(0.5f), DensityUtils.dp2px(10f), DensityUtils.dp2px(10f)));
        commentRecycler.setHasFixedSize(true);
        commentRecycler.setNestedScrollingEnabled(false);
        // The section header and the footer "more" row both open the full comment list through the
        // same switch case.
        findViewById(R.id.book_detail_comment_more_layout).setOnClickListener(clickListener);
        commentMoreLayout = (LinearLayout) findViewById(R.id.comment_more_layout);
        commentMoreLayout.setOnClickListener(clickListener);
        TextView itemMoreText = (TextView) commentMoreLayout.findViewById(R.id.item_more_bt);
        itemMoreText.setText(getResources().getString(R.string.comment_more_txt));
        itemMoreText.setTextColor(ResourceUtils.getColor(R.color.color_3498DB));  //color_3498DB

        findViewById(R.id.book_detail_back_view).setOnClickListener(clickListener);
        findViewById(R.id.book_detail_to_shelf_view).setOnClickListener(clickListener);
        findViewById(R.id.activity_book_detail_read_bt).setOnClickListener(clickListener);
        findViewById(R.id.activity_book_detail_recommend_bt).setOnClickListener(clickListener);
        findViewById(R.id.activity_book_detail_share_bt).setOnClickListener(clickListener);
        findViewById(R.id.activity_book_detail_error_bt).setOnClickListener(clickListener);
        // Its text and icon are set by refreshShelfState, not here.
        shelfButton = (FancyButton) findViewById(R.id.activity_book_detail_add_shelf_bt);
        shelfButton.setOnClickListener(clickListener);
        findViewById(R.id.activity_book_detail_cache_bt).setOnClickListener(clickListener);
        findViewById(R.id.book_detail_author_book_more_layout).setOnClickListener(clickListener);
        authorMoreText = (TextView) findViewById(R.id.book_detail_author_book_more_txt);

        findViewById(R.id.book_detail_other_refresh).setOnClickListener(clickListener);
        findViewById(R.id.book_detail_new_chapter_layout).setOnClickListener(clickListener);

        scrollView = (ObservableScrollView) findViewById(R.id.book_detail_scrollview);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        blurBackground = (ImageView) findViewById(R.id.book_detail_content_bulr_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.book_detail_content_layout);

        RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.book_detail_tollbar_layout);
        TextView titleText = (TextView) findViewById(R.id.book_detail_tile_txt);
        // The title starts invisible and fades in with scrolling.
        titleText.setAlpha(0);
        // API 21 and above gets a 65dp bar with 20dp of top padding; older versions get a 50dp bar
        // with 5dp of padding.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(65f)));
            toolbarLayout.setPadding(0, DensityUtils.dp2px(20f), 0, 0);
        } else {
            toolbarLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(50f)));
            toolbarLayout.setPadding(0, DensityUtils.dp2px(5f), 0, 0);
        }
        // Heights are only known after layout, so the scroll limit and the scroll listener are set
        // in the first global layout callback. The listener removes itself so this runs only once;
        // removeOnGlobalLayoutListener needs API 16, hence the annotation.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Scroll distance over which the header fades in, content height minus toolbar
                // height. For example, 600 - 150 gives 450 px.
                scrollLimit = contentLayout.getHeight() - toolbarLayout.getHeight();
                scrollView.setOnObservableScrollViewListener(new ObservableScrollView.OnScrollListener() {
                    @Override
                    public void onScroll(int l, int t, int oldl, int oldt) {
                        if (t <= 0) {
                            toolbarLayout.setBackgroundColor(getHeaderColor(0));
                            titleText.setAlpha(0);
                        } else if (t > 0 && t < scrollLimit) {
                            float scale = (float) t / scrollLimit;
                            int alpha = (int) (255 * scale);
                            toolbarLayout.setBackgroundColor(getHeaderColor(alpha));
                            titleText.setAlpha(scale);
                        } else {
                            toolbarLayout.setBackgroundColor(getHeaderColor(255));
                            titleText.setAlpha(1);
                        }
                    }
                });

            }
        });
    }

    /**
     * Set once after the first layout and 0 until then; the scroll listener is only installed at
     * that same moment, so it never divides by an unset limit.
     */
    private int scrollLimit;

    /**
     * Shows the loading layer at once, so the content stays covered until bindBook calls
     * hideLoading. The progress image's drawable must be an AnimationDrawable, or the cast throws.
     */
    private void initLoadingView() {
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.VISIBLE);
        errorLayout = (LinearLayout) loadingContainer.findViewById(R.id.ll_error_refresh);
        progressLayout = (LinearLayout) loadingContainer.findViewById(R.id.ll_progress_bar);

        ImageView imgProgress = (ImageView) loadingContainer.findViewById(R.id.img_progress);
        loadingAnimation = (AnimationDrawable) imgProgress.getDrawable();

        showLoading();

        // Retry reloads the book, and reloads comments only when none are shown, so a list that
        // already loaded is not requested again.
        errorLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showLoading();
                try {
                    bookDetailPresenter.loadBook(getBookId());
                    if (commentAdapter == null || commentAdapter.getItemCount() == 0) {
                        commentLoader.loadComments(getBookId(), book.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * showLoading and showErrorView swap between progress and error inside the still-visible
     * container; only hideLoading hides the whole layer. Each start or stop of the animation is
     * guarded by isRunning.
     */
    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    private void showErrorView() {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    //设置滚动渐变色
    public int getHeaderColor(int alpha) {
        int rgb = ResourceUtils.getColor(R.color.book_detail_header_bg_color);
        int red = (rgb & 0xff0000) >> 16;
        int green = (rgb & 0x00ff00) >> 8;
        int blue = (rgb & 0x0000ff);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * One listener for all wired buttons, dispatched by view id through SafeClickListener's
     * onSafeClick. Most cases do nothing until book is non-null.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                //加入/移出书架
                case R.id.activity_book_detail_add_shelf_bt:
                    // inShelf decides the direction. refreshShelfState(true) then re-reads BookDao
                    // rather than flipping the flag, and tells other screens about the change.
                    if (book != null) {
                        if (inShelf) {
                            bookShelfManager.removeFromShelf(BookDetailActivity.this, getBookId());
                        } else {
                            bookShelfManager.addToShelf(BookDetailActivity.this, book, true);
                        }
                        refreshShelfState(true);
                    }
                    break;
                //开始阅读
                case R.id.activity_book_detail_read_bt: {
                    if (book != null) {
                        Intent intent = new Intent(BookDetailActivity.this, BookReadActivity.class);
                        intent.putExtra("book", book);
                        // Request code 5 is the value onActivityResult matches in order to refresh
                        // the shelf button after reading.
                        AppNavigator.getInstance().startActivityForResult(BookDetailActivity.this, intent, 5);
                    }
                    break;
                }
                //缓存
                case R.id.activity_book_detail_cache_bt:
                    if (book != null) {
                        // Allowed only when the book is already shelved or isShelfFull reports
                        // room. A successful download of an unshelved book then adds it to the
                        // shelf, and the button is refreshed whether the download succeeded or
                        // not.
                        if (inShelf || !bookShelfManager.isShelfFull(BookDetailActivity.this, false)) {
                            AppDataManager.getInstance().startCacheDownload(BookDetailActivity.this, String.valueOf(getBookId()), book.getName(), true, new AppDataManager.CacheDownloadCallback() {
                                @Override
                                public void onComplete(boolean isSuccess) {
                                    if (isSuccess && !inShelf) {
                                        bookShelfManager.addToShelf(BookDetailActivity.this, book, true);

                                    }

                                    refreshShelfState(true);
                                }
                            });
                        }
                    }
                    break;
                //推荐
                case R.id.activity_book_detail_recommend_bt:
                    if (book != null) {
                        if (!UserManager.getInstance().isLogin()) {
                            Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                            AppNavigator.getInstance().startActivity(BookDetailActivity.this, intent);
                        } else {
                            // A user who is not logged in is sent to the login screen and nothing
                            // is sent.
                            bookDetailPresenter.addComment(String.valueOf(getBookId()), new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    try {
                                        // data.result is parsed as an integer. -1 and 0 each pick
                                        // their own failure text, a positive value is inserted
                                        // into the success text (3 yields a message containing
                                        // "3"), and any other number keeps the generic failure
                                        // text. A non-numeric value is caught and no toast is
                                        // shown.
                                        int status = Integer.parseInt(result.optJSONObject("data").optString("result"));
                                        String message = ResourceUtils.getString(R.string.recommend_faild_txt);
                                        if (status == -1) {
                                            message = ResourceUtils.getString(R.string.recommend_faild_not_login_txt);
                                        } else if (status == 0) {
                                            message = ResourceUtils.getString(R.string.recommend_faild_no_ticket_txt);
                                        } else if (status > 0) {
                                            message = ResourceUtils.getString(R.string.recommend_ticket_txt, new Object[]{String.valueOf(status)});
                                        }
                                        ToastUtils.show(message);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(String message) {
                                    // The callback's failure text is shown unchanged.
                                    ToastUtils.show(message);
                                }
                            });
                        }

                    }
                    break;
                //分享
                case R.id.activity_book_detail_share_bt:
                    if (book != null) {
                        ShareHelper.shareBook(BookDetailActivity.this, book.getName(), 2);
                    }
                    break;
                //纠错
                case R.id.activity_book_detail_error_bt:
                    if (book != null) {
                        // The subject embeds the book name; the body is empty.
                        String subject = ResourceUtils.getString(R.string.problem_feedback_txt, new Object[]{book.getName()});
                        ShareHelper.sendFeedback(BookDetailActivity.this, subject, "");
                    }
                    break;
                //章节列表
                case R.id.book_detail_new_chapter_layout:
                    try {
                        if (book != null) {
                            // Opens the chapter list with the current book field, which is the
                            // loaded record once bindBook has run.
                            Intent intent = new Intent(BookDetailActivity.this, BookNovelDirActivity.class);
                            intent.putExtra("book", book);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //评论
                case R.id.book_detail_comment_more_layout:
                case R.id.comment_more_layout:  //更多评论
                    if (book != null) {
                        openComments();
                    }
                    break;
                //更多作者信息
                case R.id.book_detail_author_book_more_layout:
                    try {
                        // The label text doubles as the toggle state. While it reads "more", the
                        // full authorBooks list is shown and the label switches to "pack up" with
                        // an up arrow. Otherwise only three items are kept and the label returns
                        // to "more". Bounds must be set before setCompoundDrawables, or the arrow
                        // has no size.
                        if (ResourceUtils.getString(R.string.tips_more_txt).equals(authorMoreText.getText())) {
                            authorAdapter.setNewData(authorBooks);
                            authorMoreText.setText(ResourceUtils.getString(R.string.tips_pack_up_txt));
                            Drawable upDrawable = getResources().getDrawable(R.drawable.sjxq_up_arrow);
                            upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                            authorMoreText.setCompoundDrawables(null, null, upDrawable, null);
                        } else {
                            // Collapsing takes the first three items the adapter holds, which at
                            // this point is the full list.
                            List<Book.SameUserBooksNameBean> shortBooks = new ArrayList<>();
                            shortBooks.add(authorAdapter.getItem(0));
                            shortBooks.add(authorAdapter.getItem(1));
                            shortBooks.add(authorAdapter.getItem(2));
                            authorAdapter.setNewData(shortBooks);
                            authorMoreText.setText(ResourceUtils.getString(R.string.tips_more_txt));
                            Drawable downDrawable = getResources().getDrawable(R.drawable.sjxq_down_arrow);
                            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                            authorMoreText.setCompoundDrawables(null, null, downDrawable, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //更换
                case R.id.book_detail_other_refresh:
                    try {
                        // Draws a new random set from the stored list. With four or fewer books
                        // the same list is shown again.
                        if (sameCategoryBooks != null && sameCategoryBooks.size() > 0) {
                            sameCategoryAdapter.setNewData(pickRandomBooks());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //返回
                case R.id.book_detail_back_view:
                    // Back only closes this screen; the shelf button below also opens MainActivity
                    // first.
                    finish();
                    break;
                //书架
                case R.id.book_detail_to_shelf_view: {
                    Intent intent = new Intent(BookDetailActivity.this, MainActivity.class);
                    intent.putExtra("type", 1001);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:

                    break;
            }
        }
    };

    /**
     * Compares against the pairs in EventType.blockedBooks, index 0 against the name and index 1
     * against the author; both must be equal. A null name or author never matches, since
     * equals(null) is false.
     */
    private static boolean isBlocked(Book book) {
        for (String[] block : EventType.blockedBooks) {
            if (block[0].equals(book.getName()) && block[1].equals(book.getAuthor())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only swaps to the retry view; the loading container stays up, so unbound content remains
     * covered.
     */
    @Override
    public void onLoadFailed() {
        showErrorView();
    }

    /**
     * Called with the full record. A blocked result empties the id and shows the error view
     * instead. Otherwise it updates the stored collect row and replaces book. Each view is then
     * filled in its own try, so a missing field leaves the rest intact. Finally the loading layer
     * is hidden and the two feed ads are loaded.
     */
    @Override
    public void bindBook(final Book book) {
        // The loaded record carries the author, so blocked entries are checked again here.
        if (isBlocked(book)) {
            bookId = "";
            onLoadFailed();
            return;
        }
        try {
            // this.book is still the intent's Book here, so this runs when that object has no
            // first chapter id, as with the id-only Book from start(). It copies the chapter ids,
            // the last chapter name and the update time into every CollectBook row whose collectId
            // equals the id. If the book is not shelved, no row matches.
            if (TextUtils.isEmpty(this.book.getFirstChapterId())) {
                //第一次能获取id的时候初始化
                ContentValues values = new ContentValues();
                values.put("firstChapterId", book.getFirstChapterId());
                values.put("lastCapterId", book.getLastChapterId());
                values.put("lastCapterName", book.getLastChapter());
                String lastTime = book.getLastTime();
                // lastTime is used when present; updateTime is the fallback when it is empty.
                values.put("lastUpdateTime", TextUtils.isEmpty(lastTime) ? book.getUpdateTime() : lastTime);
                DataSupport.updateAll(CollectBook.class, values, "collectId = ?", book.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here on every click and dialog uses the loaded record.
        this.book = book;
        try {
            // The blur runs only in onSuccess, after the cover is in place, capturing the cover
            // view into the background image.
            ImageLoaderHelper.displayImageWithOptions(book.getImg(), coverImage, ImageLoaderHelper.defaultOptions, new BqImageLoader.OnLoadImageListener() {
                @Override
                public void onSuccess() {
                    try {
                        Blurry.with(BookDetailActivity.this).capture(coverImage).into(blurBackground);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
        try {
            nameText.setText(book.getName());
        } catch (Exception e) {

        }
        try {
            authorText.setText(ResourceUtils.getString(R.string.book_detail_author_txt) + book.getAuthor());
        } catch (Exception e) {

        }

        try {
            // The score is halved for the star bar, so 8.6 gives a mark of 4.3; the text shows the
            // raw score followed by its suffix.
            starBar.setStarMark(this.book.getBookVote().getScore() / 2.0f);
            scoreText.setText(this.book.getBookVote().getScore() + ResourceUtils.getString(R.string.book_detail_score_txt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            authorBooksText.setText(ResourceUtils.getString(R.string.book_detail_author_book_txt, new Object[]{book.getAuthor()}));
        } catch (Exception e) {

        }

        try {
            sourceText.setText(ResourceUtils.getString(R.string.book_detail_category_txt) + book.getCName());
        } catch (Exception e) {

        }
        try {
            typeText.setText(ResourceUtils.getString(R.string.book_detail_type_txt) + book.getBookStatus());
        } catch (Exception e) {

        }
        try {
            updateTimeText.setText(ResourceUtils.getString(R.string.book_detail_new_chapter_time_txt, new Object[]{book.getLastTime()}));
        } catch (Exception e) {

        }
        try {
            lastChapterText.setText(book.getLastChapter());
        } catch (Exception e) {

        }
        try {
            introText.setText(book.getDesc());
        } catch (Exception e) {

        }
        try {
            // The list setters can also be called alone; here a null list only skips its own
            // section.
            showSameCategoryBooks(book.getSameCategoryBooks());
        } catch (Exception e) {

        }
        try {
            showAuthorBooks(book.getSameUserBooks());
        } catch (Exception e) {

        }

        try {
            UserSettings.getInstance().setCurrentBook(this.book);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hidden only after the fields above are filled.
        hideLoading();

        //显示信息流广告
        loadNativeListAd();
        loadGdtAd();
    }

    /**
     * A manager is created on each bindBook and given its ViewStub. onResume, onPause and
     * onDestroy then forward to the latest one.
     */
    private void loadNativeListAd() {
        nativeListAdController = new BookListAdManager();
        nativeListAdController.showInStub(this, (ViewStub) findViewById(R.id.native_list_adview_layout));
    }

    private void loadGdtAd() {
        gdtAdController = new FeedAdManager();
        gdtAdController.showInStub(this, (ViewStub) findViewById(R.id.native_gdt_adview_layout));
    }

    /**
     * Full author list kept for the "more" toggle, while the adapter may show only three entries.
     */
    private List<Book.SameUserBooksNameBean> authorBooks;

    /**
     * Reveals the author section when the list is non-empty. With more than three books it shows
     * the first three plus the "more" toggle; for example, five books show three until expanded. A
     * null list throws at the first size call and is caught before anything changes.
     */
    public void showAuthorBooks(List<Book.SameUserBooksNameBean> sameUserBooks) {
        try {
            if (sameUserBooks.size() > 0) {
                findViewById(R.id.book_detail_author_layout).setVisibility(View.VISIBLE);
            }
            authorBooks = sameUserBooks;
            authorAdapter = new SameUserBookAdapter();
            authorRecycler.setAdapter(authorAdapter);
            if (sameUserBooks.size() > 3) {
                List<Book.SameUserBooksNameBean> shortBooks = new ArrayList<>();
                shortBooks.add(sameUserBooks.get(0));
                shortBooks.add(sameUserBooks.get(1));
                shortBooks.add(sameUserBooks.get(2));
                authorAdapter.setNewData(shortBooks);
                findViewById(R.id.book_detail_author_book_more_layout).setVisibility(View.VISIBLE);
            } else {
                authorAdapter.setNewData(sameUserBooks);
            }
            authorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    try {
                        // Opens another detail screen with a Book holding only id, name and cover;
                        // that screen loads the rest.
                        Book.SameUserBooksNameBean item = authorAdapter.getItem(position);
                        Book book = new Book();
                        book.setId(item.getId());
                        book.setName(item.getName());
                        book.setImg(item.getImg());
                        Intent intent = new Intent(getContext(), BookDetailActivity.class);
                        intent.putExtra("book", book);
                        AppNavigator.getInstance().startActivity(getContext(), intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full same-category list; pickRandomBooks samples from it on each display and each refresh.
     */
    private List<Book.SameCategoryBooksNameBean> sameCategoryBooks;

    /**
     * Reveals the section when the list is non-empty, builds a fresh adapter, and shows a random
     * pick of up to four. An item click opens that book's detail screen the same way the author
     * list does.
     */
    public void showSameCategoryBooks(List<Book.SameCategoryBooksNameBean> sameCategoryBooks) {
        try {
            if (sameCategoryBooks.size() > 0) {
                findViewById(R.id.book_detail_same_layout).setVisibility(View.VISIBLE);
            }
            this.sameCategoryBooks = sameCategoryBooks;
            sameCategoryAdapter = new SameCategoryBookAdapter();
            sameCategoryRecycler.setAdapter(sameCategoryAdapter);
            sameCategoryAdapter.setNewData(pickRandomBooks());
            sameCategoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    try {
                        Book.SameCategoryBooksNameBean item = sameCategoryAdapter.getItem(position);
                        Book book = new Book();
                        book.setId(item.getId());
                        book.setName(item.getName());
                        book.setImg(item.getImg());
                        Intent intent = new Intent(getContext(), BookDetailActivity.class);
                        intent.putExtra("book", book);
                        AppNavigator.getInstance().startActivity(getContext(), intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showComments(final List<CommentItem> commentItems) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CommentItem> data = new ArrayList<>();
                    if (commentItems.size() > 0) {
                        if (commentItems.size() > 3) {
                            data.add(commentItems.get(0));
                            data.add(commentItems.get(1));
                            data.add(commentItems.get(2));
                        } else {
                            data.addAll(commentItems);
                        }
                        commentRecycler.setVisibility(View.VISIBLE);
                        commentMoreLayout.setVisibility(View.VISIBLE);
                    }
                    if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter(3);
                        commentAdapter.addData(data);
                        commentRecycler.setAdapter(commentAdapter);
                        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                openComments();
                            }
                        });
                    } else {
                        commentAdapter.setNewData(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Samples without repeats. For more than four books it draws random indices and redraws any
     * already marked in used, until four distinct books are picked. With 10 books and draws 7, 7,
     * 2, 9, 0, the second 7 is redrawn and the result is books 7, 2, 9, 0. With four or fewer, the
     * stored list itself is returned, not a copy.
     */
    private List<Book.SameCategoryBooksNameBean> pickRandomBooks() {
        List<Book.SameCategoryBooksNameBean> data = new ArrayList<>();
        try {
            final int amount = 4;
            int capacity = sameCategoryBooks.size();
            if (capacity > amount) {
                Random random = new Random();
                boolean[] used = new boolean[capacity];
                for (int i = 0; i < amount; i++) {
                    int p;
                    do {
                        p = random.nextInt(capacity);
                    } while (used[p]);
                    used[p] = true;
                    data.add(sameCategoryBooks.get(p));
                }
            } else {
                data = sameCategoryBooks;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Needs book to be non-null because it reads the name; the id may be empty for blocked titles.
     */
    private void openComments() {
        ResourceUtils.openCommentList(this, getBookId(), book.getName());
    }

    /**
     * Only ad event 41 is handled. The tag view is shown, the banner view hidden,
     * bannerDetailClosed set on AdConfig, and the banner manager destroyed. Any other value falls
     * through the switch and is ignored.
     */
    private AdCloseListener adEventListener = new AdCloseListener() {
        @Override
        public void onAdEvent(int adtype) {
            switch (adtype) {
                //banner关闭
                case 41:
                    try {
                        findViewById(R.id.adview_tag_siew).setVisibility(View.VISIBLE);
                        adView.setVisibility(View.GONE);
                        AdConfig.getInstance().bannerDetailClosed = true;
                        if (bannerAdController != null) {
                            bannerAdController.destroy();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Runs only when AdConfig allows the detail banner. The manager and view are created on the
     * first call only, since a ViewStub can be inflated just once; any later call would load ads
     * into the same view.
     */
    private void loadBannerAd() {
        try {
            if (AdConfig.getInstance().isBannerDetailShown()) {
                if (bannerAdController == null) {
                    bannerAdController = new ShelfAdManager();
                    adView = ((ViewStub) findViewById(R.id.adview_layout)).inflate();
                    adView.setVisibility(View.VISIBLE);
                }
                bannerAdController.loadAds(this, adView, AdConfig.getInstance().getBannerDetail(), adEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the read button's request code 5 and re-reads the shelf button whatever the result
     * code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            refreshShelfState(false);
        }
    }

    /**
     * The ad managers may be null: the banner exists only when enabled, and the feed ads only
     * after a load. Shelf state is re-read so changes made on other screens show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdController != null) {
            bannerAdController.resume();
        }
        if (nativeListAdController != null) {
            nativeListAdController.resume();
        }
        if (gdtAdController != null) {
            gdtAdController.resume();
        }
        refreshShelfState(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdController != null) {
            bannerAdController.pause();
        }
        if (nativeListAdController != null) {
            nativeListAdController.pause();
        }
        if (gdtAdController != null) {
            gdtAdController.pause();
        }
    }

    /**
     * Releases each ad manager that was created; ones never created are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAdController != null) {
            bannerAdController.destroy();
        }
        if (nativeListAdController != null) {
            nativeListAdController.destroy();
        }
        if (gdtAdController != null) {
            gdtAdController.destroy();
        }
    }
}
