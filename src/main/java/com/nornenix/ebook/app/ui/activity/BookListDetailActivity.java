/*
 * Shows one book list fetched from the server by its list id. The screen has a header with cover,
 * title, book count, date, description, a banner ad slot and the top comment, followed by the
 * list's books. onCreate reads the BookElement extra, initViews prepares the loading overlay and
 * the book RecyclerView, and initContent attaches the header and starts the banner ad, the
 * background list download and the comment request. The AsyncTask parses the response off the UI
 * thread into fields such as title and coverUrl; onPostExecute copies them into the header, and
 * collectBookList later saves them locally. showComments, part of BookDetailView, fills the
 * comment area on the UI thread, and the header buttons open comments, recommend, collect or send
 * feedback.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.ShelfAdManager;
import com.nornenix.ebook.app.adapter.BookListWithAdAdapter;
import com.nornenix.ebook.app.adapter.CommentAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.bean.CommentItem;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.presenter.CommentManager;
import com.nornenix.ebook.app.mvp.view.BookDetailView;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.manager.JsonCallback;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.date.DateUtils2;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.BookImageView;
import com.nornenix.ebook.app.widget.ExpandableTextView;
import com.nornenix.ebook.app.widget.decoration.ItemDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书单详情
 */
public class BookListDetailActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BookDetailView {

    /**
     * When built by start() this carries only the list id. Its title is also passed to the comment
     * screen and used in the feedback text.
     */
    private BookElement bookElement;
    /**
     * Refreshed from bookElement at the start of each loadBookList call, before the download runs,
     * so the comment, collect and recommend calls see it once a load has begun.
     */
    private String listId;
    /**
     * These fields are written by parseBookList on the worker thread and read on the UI thread by
     * applyBookList and collectBookList; AsyncTask makes doInBackground's writes visible to
     * onPostExecute. Before the first successful parse they keep their defaults (null, false, 0).
     */
    private String coverUrl;
    private String title;
    private boolean forMan;
    private String description;
    private String addTime;
    private int bookCount;

    private BookImageView coverImage;
    private TextView nameText;
    private TextView authorText;
    private TextView dateText;
    private ExpandableTextView introText;
    private LinearLayout moreCommentLayout;
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    private CommentManager shareDialog;
    private BookListWithAdAdapter bookAdapter;
    private RecyclerView bookRecycler;
    private Book adItem; //广告item
    /**
     * Created lazily by loadAd and reused across retries; destroyed when the user closes the
     * banner.
     */
    private ShelfAdManager bannerAd;
    private View adViewLayout;

    private RelativeLayout loadingContainer;
    private LinearLayout errorLayout;
    private LinearLayout progressLayout;
    private AnimationDrawable progressAnimation;

    /**
     * Kept as a field because applyBookList reads its length for the book-count text.
     */
    private JSONArray bookListArray;

    /**
     * Held so onDestroy can cancel a download that is still running.
     */
    private AsyncTask<Void, Void, List<Book>> loadTask;

    /**
     * A null or empty id returns without navigating. Otherwise a BookElement holding only the list
     * id is passed as the "bookElement" extra, and any exception while starting is printed and
     * swallowed.
     */
    public static void start(Context context, String listId) {
        if (TextUtils.isEmpty(listId)) return;
        try {
            Intent intent = new Intent(context, BookListDetailActivity.class);
            BookElement book = new BookElement();
            book.setListId(listId);
            intent.putExtra("bookElement", book);
            AppNavigator.getInstance().startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booklist_detail);
        // If the extra is missing, bookElement is null and loadBookList starts no download, so the
        // spinner stays up.
        bookElement = (BookElement) getIntent().getSerializableExtra("bookElement");
        // Must run before initContent, which sets an adapter on the bookRecycler created in
        // initViews.
        initViews();
        initContent();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.activity_element_detail_actionbar, R.string.element_detail_txt);

        // The overlay starts visible with the spinner running until the list load succeeds or
        // fails.
        initLoadingViews();
        bookRecycler = (RecyclerView) findViewById(R.id.rv_list);
        bookRecycler.setLayoutManager(new LinearLayoutManager(this));
        bookRecycler.setHasFixedSize(true);

        // The ad row exists only when the list ad is enabled. Item type 2 sets it apart from book
        // rows, which parseBookList marks with type 1.
        if (AdConfig.getInstance().isShudanListShown()) {
            adItem = new Book();
            adItem.setItemType(2);
        }
    }

    private void initLoadingViews() {
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.VISIBLE);
        errorLayout = (LinearLayout) loadingContainer.findViewById(R.id.ll_error_refresh);
        progressLayout = (LinearLayout) loadingContainer.findViewById(R.id.ll_progress_bar);
        ImageView progressImage = (ImageView) loadingContainer.findViewById(R.id.img_progress);
        progressAnimation = (AnimationDrawable) progressImage.getDrawable();
        showLoading();
        // Retry repeats the three network steps of initContent: book list, banner ad and comments.
        // loadBookList refreshes listId before initShareDialog reads it.
        errorLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showLoading();
                try {
                    loadBookList();
                    loadAd();
                    initShareDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * showLoading and showError only switch between the spinner and the retry view inside the
     * overlay, which stays visible. The isRunning checks avoid restarting or stopping an animation
     * that is already in that state.
     */
    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        if (!progressAnimation.isRunning()) progressAnimation.start();
    }

    private void showError() {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        if (progressAnimation.isRunning()) progressAnimation.stop();
    }

    /**
     * Unlike showError, this hides the whole overlay, uncovering the list.
     */
    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (progressAnimation.isRunning()) progressAnimation.stop();
    }


    /**
     * The header is inflated and bound first, so its views and adViewLayout exist before loadAd
     * and the list task use them.
     */
    private void initContent() {
        bookAdapter = new BookListWithAdAdapter(this, AdConfig.getInstance().getShudanList());
        bookRecycler.setAdapter(bookAdapter);
        // Inflated with no parent and added as the adapter's header, so it scrolls together with
        // the book rows.
        View view = View.inflate(this, R.layout.include_booklist_detail_header, null);
        bookAdapter.addHeaderView(view);
        bindHeader(view);
        adViewLayout = view.findViewById(R.id.adview_layout);
        // Needs adViewLayout, which is looked up on the line above.
        loadAd();
        commentRecycler = (RecyclerView) view.findViewById(R.id.element_detail_comment_recyclerview);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Divider sizes are converted from dp to pixels for the screen density.
        ItemDividerDecoration iDecoration = new ItemDividerDecoration(ResourceUtils.getColor(R.color.parting_line_color), DensityUtils.dp2px(0.5f), DensityUtils.dp2px(10f), DensityUtils.dp2px(10f));
        commentRecycler.addItemDecoration(iDecoration);
        commentRecycler.setHasFixedSize(true);
        // loadBookList sets listId, which the comment request needs
        loadBookList();
        initShareDialog();
        bookAdapter.setOnItemClickListener(this);
    }

    /**
     * A new CommentManager is made on each call, on the first load and on each retry. The
     * "**"-prefixed list id is the same key that openComments passes. Failures, for example a null
     * bookElement, are printed and ignored.
     */
    private void initShareDialog() {
        try {
            shareDialog = new CommentManager(this);
            shareDialog.loadComments("**" + listId, bookElement.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All header action buttons share clickListener, which dispatches on the view id.
     */
    private void bindHeader(View view) {
        coverImage = (BookImageView) view.findViewById(R.id.act_element_detail_book_image);
        nameText = (TextView) view.findViewById(R.id.act_element_detail_book_name_txt);
        authorText = (TextView) view.findViewById(R.id.act_element_detail_book_author_txt);
        dateText = (TextView) view.findViewById(R.id.act_element_detail_book_date_txt);
        introText = (ExpandableTextView) view.findViewById(R.id.book_detail_intro_text);

        view.findViewById(R.id.act_element_detail_book_hot_comment_more).setOnClickListener(clickListener);
        moreCommentLayout = (LinearLayout) view.findViewById(R.id.comment_more_layout);
        moreCommentLayout.setOnClickListener(clickListener);
        // The "more" row's label text and colour are set here in code rather than in the layout.
        TextView textView = (TextView) moreCommentLayout.findViewById(R.id.item_more_bt);
        textView.setText(getResources().getString(R.string.comment_more_txt));
        textView.setTextColor(ResourceUtils.getColor(R.color.color_3498DB));
        view.findViewById(R.id.act_booklist_recommend_bt).setOnClickListener(clickListener);
        view.findViewById(R.id.act_booklist_collect_bt).setOnClickListener(clickListener);
        view.findViewById(R.id.act_booklist_error_bt).setOnClickListener(clickListener);
        view.findViewById(R.id.act_booklist_comment_bt).setOnClickListener(clickListener);
    }

    /**
     * Each branch catches its own exception, so a failed action only prints a stack trace.
     * Recommend and collect are skipped while listId is empty, before any load has started.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {

            switch (v.getId()) {
                case R.id.comment_more_layout:
                case R.id.act_element_detail_book_hot_comment_more:
                    try {
                        openComments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.act_booklist_recommend_bt:
                    try {
                        if (!TextUtils.isEmpty(listId)) recommendBookList(listId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.act_booklist_collect_bt:
                    try {
                        // Passes true, so this button sends the addcollect action.
                        if (!TextUtils.isEmpty(listId)) collectBookList(true, listId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.act_booklist_error_bt:
                    try {
                        // The feedback text is a string resource filled with the list title, sent
                        // with an empty second argument.
                        String format = ResourceUtils.getString(R.string.problem_feedback_booklist_txt, bookElement.getTitle());
                        ShareHelper.sendFeedback(BookListDetailActivity.this, format, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.act_booklist_comment_bt:
                    try {
                        openComments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    /**
     * Does nothing when bookElement is null. Otherwise it refreshes listId and runs a new task on
     * THREAD_POOL_EXECUTOR, so it does not queue behind other AsyncTasks on the default serial
     * executor. Each call, initial or retry, overwrites loadTask.
     */
    private void loadBookList() {
        if (bookElement != null) {
            listId = String.valueOf(bookElement.getListId());
            loadTask = new AsyncTask<Void, Void, List<Book>>() {
                @Override
                protected List<Book> doInBackground(Void... params) {
                    // parseBookList runs on the worker thread. onPostExecute hands its result to
                    // applyBookList on the UI thread.
                    return parseBookList(params);
                }

                @Override
                protected void onPostExecute(List<Book> books) {
                    applyBookList(books);
                }

                protected List<Book> parseBookList(Void... voids) {
                    try {
                        // A blocking fetch, allowed here because this runs on the worker thread.
                        JSONObject result = DownloadManager.fetchJson(ApiUrls.getShudanDetailUrl(listId), true, false, true);
                        // Null is returned when the response or its "data" object is missing or
                        // when any exception occurs; applyBookList treats null as failure and
                        // shows the retry view. A present "data" with no BookList entries yields
                        // an empty list instead.
                        if (result != null) {
                            JSONObject data = result.optJSONObject("data");
                            if (data != null) {
                                List<Book> books = new ArrayList<>();
                                try {
                                    data.optString("UserName");
                                    coverUrl = data.optString("Cover");
                                    title = data.optString("Title");
                                    forMan = data.optBoolean("ForMan");
                                    description = data.optString("Description");
                                    addTime = data.optString("AddTime");
                                    data.optString("UpdateTime");
                                    bookListArray = data.optJSONArray("BookList");
                                    // bookCount is updated only when the array has entries.
                                    if (bookListArray != null && bookListArray.length() > 0) {
                                        bookCount = bookListArray.length();
                                        books = new ArrayList<Book>();
                                        for (int i = 0; i < bookCount; i++) {
                                            JSONObject bookInfo = bookListArray.optJSONObject(i);
                                            Book oneBook = parseBook(bookInfo);
                                            books.add(oneBook);
                                        }
                                    }
                                    if (books != null && books.size() > 0) {
                                        for (Book book : books) {
                                            book.setItemType(1);
                                        }
                                    }
                                    return books;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Runs on the UI thread. Any non-null list, even an empty one, hides the overlay
                // and fills the header. The adapter receives data only when there is at least one
                // book.
                protected void applyBookList(List<Book> books) {
                    super.onPostExecute(books);
                    try {
                        if (books != null) {
                            hideLoading();
                            ImageLoaderHelper.displayImage(coverUrl, coverImage);
                            nameText.setText(title);
                            // The count comes from the JSON array length; for example, 7 entries
                            // show 7.
                            authorText.setText(getString(R.string.element_book_count_txt, String.valueOf(bookListArray.length())));
                            dateText.setText(addTime);
                            introText.setText(description);
                            if (books != null && books.size() > 0) {
                                if (adItem != null) {
                                    // With fewer than 3 books the ad is appended, so 2 books give
                                    // book, book, ad. Otherwise it is inserted at index 2, so 5
                                    // books give book, book, ad, book, book, book.
                                    if (books.size() < 3) {
                                        books.add(adItem);
                                    } else {
                                        books.add(2, adItem);
                                    }
                                }
                                // setNewData replaces the adapter's rows, so a retry does not
                                // duplicate them.
                                bookAdapter.setNewData(books);
                            }
                        } else {
                            showError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Missing keys come back from optString as empty strings. A Score that is not a number,
     * including an empty one, makes parseFloat throw; the catch then returns the Book with the
     * earlier setters already applied and the score unset. A null bookInfo gives an empty Book,
     * which is still added to the list.
     */
    private Book parseBook(JSONObject bookInfo) {
        //一本书的信息
        Book oneBook = new Book();
        try {
            String bookName = bookInfo.optString("BookName");
            String bookId = bookInfo.optString("BookId");
            String bookImage = bookInfo.optString("BookImage");
            String bookAuthor = bookInfo.optString("Author");
            String bookCate = bookInfo.optString("CategoryName");
            String bookDesc = bookInfo.optString("Description");
            String bookScore = bookInfo.optString("Score");
            oneBook.setName(bookName);
            oneBook.setId(bookId);
            oneBook.setImg(bookImage);
            oneBook.setAuthor(bookAuthor);
            oneBook.setCName(bookCate);
            oneBook.setDesc(bookDesc);
            oneBook.setScore(Float.parseFloat(bookScore));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oneBook;
    }

    /**
     * This screen handles no events.
     */
    @Override
    protected void onEventCallback(EventMessage event) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * This screen leaves the failure and book-binding callbacks of BookDetailView empty.
     */
    @Override
    public void onLoadFailed() {

    }

    @Override
    public void bindBook(Book book) {

    }

    /**
     * The work is posted with runOnUiThread, so the caller may be on any thread. The adapter is
     * created on the first call and reused afterwards.
     */
    @Override
    public void showComments(final List<CommentItem> comments) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CommentItem> hotComments = new ArrayList<CommentItem>();
                    // Only the first comment is kept. An empty list makes the adapter hold no rows
                    // and leaves the views' visibility unchanged.
                    if (comments.size() > 0) {
                        commentRecycler.setVisibility(View.VISIBLE);
                        moreCommentLayout.setVisibility(View.VISIBLE);
                        hotComments.add(comments.get(0));
                    }
                    if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter(3);
                        commentAdapter.addData(hotComments);
                        commentRecycler.setAdapter(commentAdapter);
                        // A tap on any child view of a comment row opens the full comment screen.
                        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                openComments();
                            }
                        });
                    } else {
                        commentAdapter.setNewData(hotComments);
                        commentAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same "**" + listId key as initShareDialog, together with the list title.
     */
    private void openComments() {
        try {
            ResourceUtils.startCommentActivity(this, "**" + listId, bookElement.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts addcollect or removecollect with the list id to the V2 user-list URL while a loading
     * indicator shows. On success it shows the server's info text. When collecting, it saves a
     * local BookElement from the fields of the last parse, so before a successful load they are
     * null or default. On failure it shows a fixed error toast.
     */
    private void collectBookList(final boolean collect, final String listId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", collect ? "addcollect" : "removecollect");
        params.put("listid", listId);
        DownloadManager.create(this, DownloadManager.RequestMethod.post)
                .showLoading(true)
                .url(ApiUrls.getUserListUrlV2())
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            ToastUtils.show(object.optString("info"));
                            // Deleting first means a repeated collect replaces the stored row
                            // instead of adding another, and a remove only deletes.
                            DataSupport.deleteAll(BookElement.class, "ListId = ? and type = ?", listId, "my_collect");
                            if (collect) {
                                BookElement currentBook = new BookElement();
                                currentBook.setListId(listId);
                                currentBook.setUserName(UserManager.getInstance().getUserName());
                                currentBook.setCover(coverUrl);
                                currentBook.setForMan(forMan);
                                currentBook.setTitle(title);
                                currentBook.setDescription(description);
                                currentBook.setBookCount(bookCount);
                                // Both times are the current time, not the AddTime the server sent
                                // for the list.
                                currentBook.setAddTime(DateUtils2.getCurrentTime());
                                currentBook.setUpdateTime(DateUtils2.getCurrentTime());
                                currentBook.setType("my_collect");
                                currentBook.save();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        ToastUtils.show(ResourceUtils.getString(R.string.element_detail_failed_txt));
                    }
                });
    }

    /**
     * Sends addcommend with the list id and only shows the server's info text or a fixed failure
     * toast; nothing is stored locally.
     */
    private void recommendBookList(String listId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "addcommend");
        params.put("listid", listId);
        DownloadManager.create(this, DownloadManager.RequestMethod.post)
                .showLoading(true)
                .url(ApiUrls.getUserListUrl())
                .params(params)
                .execute(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        ToastUtils.show(object.optString("info"));
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        ToastUtils.show(ResourceUtils.getString(R.string.element_detail_failed_txt));
                    }
                });
    }

    /**
     * Key 41 hides the banner layout, sets the bannerShudanClosed flag on the AdConfig singleton
     * and destroys the ad manager; any other key is ignored. The flag lives on the shared
     * instance, so it stays set after this screen closes.
     */
    private AdCloseListener adEventListener = new AdCloseListener() {
        @Override
        public void onAdEvent(int adKey) {
            switch (adKey) {
                case 41: //关闭了书单详情广告
                    adViewLayout.setVisibility(View.GONE);
                    AdConfig.getInstance().bannerShudanClosed = true;
                    if (bannerAd != null) bannerAd.destroy();
                    break;
            }
        }
    };

    /**
     * Acts only when AdConfig allows the banner. The layout is made visible before ads are loaded
     * into it, with adEventListener receiving the close event.
     */
    private void loadAd() {
        try {
            if (AdConfig.getInstance().isBannerShudanShown()) {
                if (bannerAd == null) {
                    bannerAd = new ShelfAdManager();
                }
                adViewLayout.setVisibility(View.VISIBLE);
                bannerAd.loadAds(this, adViewLayout, AdConfig.getInstance().getBannerShudan(), adEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards resume and pause to the adapter so it can resume or pause its own content.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bookAdapter != null) bookAdapter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bookAdapter != null) bookAdapter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bookAdapter != null) bookAdapter.destroy();
        // Cancelling makes AsyncTask skip onPostExecute, so the header is not touched after
        // destruction; true also interrupts the worker thread.
        if (loadTask != null) loadTask.cancel(true);
    }

    /**
     * Opens BookDetailActivity with the tapped item serialized under "book"; a null item is
     * ignored.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Book book = bookAdapter.getItem(position);
        if (book != null) {
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("book", book);
            AppNavigator.getInstance().startActivity(this, intent);
        }
    }

}
