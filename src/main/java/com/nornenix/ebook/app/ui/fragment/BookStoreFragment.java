/*
 * Builds the book store screen: a pull-to-refresh three-column list whose header holds a banner
 * carousel, ranking tabs, a paged recommendation strip and optional ad slots. When the lazy view
 * is created, initData shows a loading overlay, queues loadData on a background executor, and adds
 * the header and footer views. loadData fetches banner JSON and portal JSON and flattens the
 * portal sections into Book rows tagged with item types. It then posts back through mHandler to
 * fill the adapter or show the error panel. The lifecycle callbacks forward resume, pause and
 * destroy to the ad managers and the adapter, and start or stop banner autoplay.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookGridSimpleAdapter;
import com.nornenix.ebook.app.adapter.BookStoreAdapter;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.AdItem;
import com.nornenix.ebook.app.ad.BookListAdManager;
import com.nornenix.ebook.app.ad.FeedAdManager;
import com.nornenix.ebook.app.ad.ShelfAdManager;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.app.BannerImageLoader;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.callback.AdCloseListener;
import com.nornenix.ebook.app.listener.PageIndicatorListener;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.BookListDetailActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.AppUtils2;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.widget.PageIndicatorView;
import com.nornenix.ebook.app.widget.WrapContentHeightViewPager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 书城 展示书籍信息和相关推荐
 */
public class BookStoreFragment extends com.nornenix.ebook.app.ui.BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private BookStoreAdapter bookStoreAdapter;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Reset to false at the start of every loadData run and set to true only inside the
     * main-thread result runnable, so it reads false for the whole time a load is in flight.
     */
    private boolean dataLoaded;
    /**
     * Set only when the portal fetch returns null. An exception thrown while fetching or parsing
     * leaves it false, so the rows collected so far, possibly none, are shown instead of the error
     * panel.
     */
    private boolean dataFailed;

    @Override
    protected void onCreateViewLazy(Bundle bundle) {
        // The layout must be set before initViews, which looks views up by id. initData must come
        // after initViews because it uses the adapter that initViews creates.
        super.onCreateViewLazy(bundle);
        setContentView(R.layout.fragment_bookstore_layout);
        initViews();
        initData();
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_rv_layout);
        // Horizontal drags, such as swiping the banner or the recommendation pager in the header,
        // do not start a pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setNestedScrollingEnabled(false);//禁止滑动
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);//禁用默认的动画效果
        //设置下拉刷新的监听
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check is made against recyclerView rather than the content view passed in,
                // so a pull can start a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull starts the same loadData used on first entry. The header is closed later
                // by setRefreshing(false) inside loadData's result runnable.
                loadData();
            }
        });
        //设置适配器
        bookStoreAdapter = new BookStoreAdapter(getActivity());
        recyclerView.setAdapter(bookStoreAdapter);
        // The span lookup below decides, row by row, whether an item fills one of the three
        // columns or the whole width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only rows the adapter reports as view type 2 take a single column; every other
                // type spans all three. For example, four type-2 rows in a row: the first three
                // share one line, and the fourth starts a new line alone.
                int itemViewType = bookStoreAdapter.getItemViewType(position);
                if (itemViewType == 2) {
                    //只占一格
                    return 1;
                }
                //占满一行
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Plain row taps go to this fragment's onItemClick, which filters them by item type.
        bookStoreAdapter.setOnItemClickListener(this);
    }

    //是否刷新
    private void setRefreshing(final boolean isRefreshing) {
        // Passing true calls autoRefresh, posted to the layout's queue. autoRefresh drives the
        // header into its refreshing state, which calls onRefreshBegin and so loadData. Passing
        // false only closes the header. Both paths tolerate a null layout.
        if (isRefreshing) {
            if (refreshLayout != null) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh();
                    }
                });
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
        }
    }

    private void initHeaderAndAds() {
        // Runs synchronously inside initData, so bannerLayout and recommendLayout are assigned
        // before any runnable that loadData or the parser posts through mHandler can run.
        // setupBanner and setupCategoryPager depend on those fields.
        View headerView = View.inflate(getActivity(), R.layout.include_bookstore_banner_layout, null);
        bookStoreAdapter.addHeaderView(headerView);
        bannerLayout = (RelativeLayout) headerView.findViewById(R.id.fragment_city_banner_layout);
        bindTabClicks(headerView.findViewById(R.id.fragment_city_tab_layout));
        // The ad stub is inflated only when AdConfig enables this slot. Otherwise adViewLayout
        // stays null, and showAd is never scheduled.
        if (AdConfig.getInstance().isBannerBsHomeShown()) {
            ViewStub stub = (ViewStub) headerView.findViewById(R.id.adview_layout);
            adViewLayout = stub.inflate();
            adViewLayout.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAd(adViewLayout);
                }
            }, 200L);
        }

        // This view holds the paged recommendation strip that setupCategoryPager fills once the
        // featured section has been parsed.
        recommendLayout = headerView.findViewById(R.id.fragment_city_tuijian_layout);

        // The footers are added in a fixed order: the block-native list first, then the Gdt feed.
        // Each manager is created only inside its delayed runnable, so the lifecycle callbacks see
        // null until that runnable has run.
        if (AdConfig.getInstance().isBlockNativeShown()) {
            final View blockView = View.inflate(getActivity(), R.layout.include_blocknative_adlist_layout, null);
            bookStoreAdapter.addFooterView(blockView);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    blockAdHelper = new BookListAdManager();
                    blockAdHelper.showInView(getActivity(), blockView);
                }
            }, 300L);
        }

        if (AdConfig.getInstance().isGdtStswShown()) {
            final View gdtView = View.inflate(getActivity(), R.layout.include_gdtstsw_adlist_layout, null);
            bookStoreAdapter.addFooterView(gdtView);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gdtAdHelper = new FeedAdManager();
                    gdtAdHelper.loadAds(getActivity(), gdtView);
                }
            }, 300L);
        }
    }

    /**
     * Maps the clicked view's id to a title resource and a list type, then opens the ranking list.
     * The sex argument is "man" unless UserSettings reports a non-male user, in which case it is
     * "lady". An unlisted id falls back to the book_recommend_txt title with "commend". For
     * example, a female user tapping the collect tab opens openRankList(context, collect title,
     * "lady", "collect"). setupItemChildClick reuses this listener by giving a view one of these
     * ids.
     */
    private SafeClickListener tabClickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            String title = ResourceUtils.getString(R.string.book_recommend_txt);
            String sex = "man";
            if (!UserSettings.getInstance().isMale()) {
                sex = "lady";
            }
            String listType = "commend";
            switch (v.getId()) {
                case R.id.item_book_city_tab_recommend_txt:
                    title = ResourceUtils.getString(R.string.rank_category_recommend);
                    listType = "commend";
                    break;
                case R.id.item_book_city_tab_collect_txt:
                    title = ResourceUtils.getString(R.string.rank_category_collect);
                    listType = "collect";
                    break;
                case R.id.item_book_city_tab_grade_txt:
                    title = ResourceUtils.getString(R.string.rank_category_grade);
                    listType = "vote";
                    break;
                case R.id.item_book_city_tab_over_txt:
                    title = ResourceUtils.getString(R.string.rank_category_finish);
                    listType = "over";
                    break;
                case R.id.item_book_city_tab_hot_txt:
                    title = ResourceUtils.getString(R.string.rank_category_hot);
                    listType = "hot";
                    break;
                // The "more" link of the recommendation strip is bound in setupCategoryPager, not
                // in bindTabClicks, and opens the same list as the recommend tab.
                case R.id.item_simple_book_view_more:
                    title = ResourceUtils.getString(R.string.rank_category_recommend);
                    listType = "commend";
                    break;
            }
            ShareHelper.openRankList(getContext(), title, sex, listType);
        }
    };

    private void bindTabClicks(View view) {
        // Only the five tab ids are bound here. A missing id in the inflated header layout would
        // make findViewById return null and this call throw.
        view.findViewById(R.id.item_book_city_tab_recommend_txt).setOnClickListener(tabClickListener);
        view.findViewById(R.id.item_book_city_tab_collect_txt).setOnClickListener(tabClickListener);
        view.findViewById(R.id.item_book_city_tab_grade_txt).setOnClickListener(tabClickListener);
        view.findViewById(R.id.item_book_city_tab_over_txt).setOnClickListener(tabClickListener);
        view.findViewById(R.id.item_book_city_tab_hot_txt).setOnClickListener(tabClickListener);
    }

    /**
     * Created lazily by showAd and reused on later calls. It is destroyed either by the ad's close
     * callback or in onDestroyViewLazy.
     */
    private ShelfAdManager adBannerHelper;

    private void showAd(View adView) {
        // The try block keeps any failure while loading the banner ad from reaching the caller, a
        // delayed runnable on mHandler. getContext() is cast to Activity, so the host must be an
        // Activity.
        try {
            if (adBannerHelper == null) {
                adBannerHelper = new ShelfAdManager();
            }
            adBannerHelper.loadAds((Activity) getContext(), adView, AdConfig.getInstance().getBannerBsHome(), new AdCloseListener() {
                @Override
                public void onAdEvent(int positionId) {
                    // Only the close event carrying position id 41 is acted on: the home banner is
                    // marked closed in AdConfig, its slot is hidden and the manager is destroyed.
                    // Any other id is ignored.
                    if (positionId == 41) {
                        AdConfig.getInstance().bannerBsHomeClosed = true;
                        adViewLayout.setVisibility(View.GONE);
                        if (adBannerHelper != null) {
                            adBannerHelper.destroy();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one RecyclerView page for each sublist in the constructor. instantiateItem only
     * attaches a prebuilt view and destroyItem only detaches it, so every page and its adapter
     * live as long as this adapter.
     */
    private static class BookPagerAdapter extends PagerAdapter {

        private List<View> itemViews = new ArrayList<>();
        private RecyclerView pageRecyclerView;
        private List<List<Book>> pageBooks;
        private Context context;

        public BookPagerAdapter(Context context, List<List<Book>> pageBooks) {
            this.context = context;
            this.pageBooks = pageBooks;
            int size = pageBooks.size();
            for (int i = 0; i < size; i++) {
                try {
                    pageRecyclerView = (RecyclerView) View.inflate(this.context, R.layout.item_recyclerview_view, null);
                    // Each page is a three-column vertical staggered grid that shows exactly one
                    // sublist of books.
                    pageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    pageRecyclerView.setNestedScrollingEnabled(false);
                    pageRecyclerView.setHasFixedSize(true);
                    pageRecyclerView.setItemAnimator(null);
                    final BookGridSimpleAdapter gridAdapter = new BookGridSimpleAdapter(this.context);
                    gridAdapter.setNewData(this.pageBooks.get(i));
                    pageRecyclerView.setAdapter(gridAdapter);

                    gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            try {
                                // Looks up the tapped book through this page's own adapter, then
                                // opens the detail screen with it. A null item is ignored, and any
                                // exception is printed rather than thrown.
                                Book mBook = gridAdapter.getItem(position);
                                if (mBook != null) {
                                    Intent intent = new Intent(BookPagerAdapter.this.context, BookDetailActivity.class);
                                    intent.putExtra("book", mBook);
                                    BookPagerAdapter.this.context.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemViews.add(pageRecyclerView);
            }
        }

        @Override
        public int getCount() {
            // The page count follows the number of sublists, which matches itemViews whenever
            // every page was built.
            return pageBooks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Re-adds the same prebuilt instance each time; this works because destroyItem has
            // removed it from the container.
            View view = itemViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Filled on the worker thread by parseBookStoreData. Index 0 is the section header Book,
     * followed by the section's books. setupCategoryPager removes the header before paging the
     * rest.
     */
    private List<Book> categoryBooks;
    private WrapContentHeightViewPager categoryPager;
    private PageIndicatorView categoryIndicator;
    private TextView categoryTitleText;
    private PagerAdapter categoryPagerAdapter;
    private View adViewLayout;

    private void setupCategoryPager() {
        // Views are looked up on the first call only and reused afterwards.
        if (categoryPager == null) {
            categoryPager = (WrapContentHeightViewPager) recommendLayout.findViewById(R.id.fragment_city_main_page_viewPager);
            categoryIndicator = (PageIndicatorView) recommendLayout.findViewById(R.id.fragment_city_main_page_indicator);
            categoryTitleText = (TextView) recommendLayout.findViewById(R.id.item_simple_book_title_title_txt);
            View moreView = recommendLayout.findViewById(R.id.item_simple_book_view_more);
            moreView.setOnClickListener(tabClickListener);
        }
        try {
            // Removing index 0 takes the header created by createCategoryHeader and uses its
            // title. This changes the list, so it relies on running once per parse, which the
            // single post in parseBookStoreData provides. An empty list throws here, and the catch
            // then skips the pager setup.
            Book mBook = categoryBooks.remove(0);
            categoryTitleText.setText(mBook.getCategoryTitle());
            int size = categoryBooks.size();
            // Rounds up to whole pages of three. For example, 7 books give 7 / 3 = 2 plus 1 for
            // the remainder, so 3 pages; 6 books give 2 pages; 0 books give 0.
            int pagecount = size / 3 + (size % 3 == 0 ? 0 : 1);
            // Keeping as many offscreen pages as there are pages means every page stays attached
            // once it has been built.
            categoryPager.setOffscreenPageLimit(pagecount);
            categoryIndicator.setPageCount(pagecount);
            categoryPager.addOnPageChangeListener(new PageIndicatorListener(categoryIndicator));
            // AppUtils2.splitList receives the computed page count, and each resulting sublist
            // becomes one pager page.
            List<List<Book>> allData = AppUtils2.splitList(categoryBooks, pagecount);
            categoryPagerAdapter = new BookPagerAdapter(getActivity(), allData);
            categoryPager.setAdapter(categoryPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //轮播图
    private List<AdItem> bannerItems;
    private PageIndicatorView bannerIndicator;
    private Banner banner;
    private RelativeLayout bannerLayout;
    private View recommendLayout;
    private BookListAdManager blockAdHelper;
    private FeedAdManager gdtAdHelper;

    private void setupBanner() {
        // The banner is configured on the first call only. Later calls just refill it or hide it.
        if (banner == null) {
            banner = (Banner) bannerLayout.findViewById(R.id.fragment_city_banner);
            // The style and gravity values are passed to the Banner library as they stand.
            banner.setBannerStyle(5);//设置指示器更改参数
            banner.setIndicatorGravity(7);
            banner.isAutoPlay(true);
            // Autoplay moves to the next slide every 5000 ms. onFragmentStartLazy and
            // onFragmentStopLazy turn it on and off.
            banner.setDelayTime(5000);
            banner.setOnBannerListener(bannerClickListener);
            bannerIndicator = (PageIndicatorView) bannerLayout.findViewById(R.id.fragment_city_banner_indicator);
        }
        // A null or empty list hides the whole banner area instead of showing an empty carousel.
        if (bannerItems != null && bannerItems.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            fillBanner();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private void fillBanner() {
        List<String> titles = new ArrayList<>();
        List<String> images = new ArrayList<>();
        for (AdItem adItem : bannerItems) {
            // One empty title is added per image, so the title and image lists stay aligned index
            // by index.
            titles.add("");
            images.add(adItem.getImage());
        }
        banner.setImageLoader(new BannerImageLoader());//设置图片加载器
        banner.setImages(images);//设置图片集合
        banner.setBannerTitles(titles);//设置标题集合（当banner样式有显示title时）
        banner.start();//banner设置方法全部调用完毕时最后调用
        // The custom indicator is sized to the image count and follows the banner's page changes.
        bannerIndicator.setPageCount(images.size());
        banner.setOnPageChangeListener(new PageIndicatorListener(bannerIndicator));
    }

    private com.youth.banner.listener.OnBannerListener bannerClickListener = new com.youth.banner.listener.OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // The position indexes bannerItems. Type "ad" opens the target as a URL. Type "book"
            // builds a Book carrying only the target as its id and opens the detail screen. Type
            // "booklist" wraps the target as a list id and opens the list detail screen. Any other
            // type does nothing, and exceptions are printed.
            try {
                AdItem mAdItem = bannerItems.get(position);
                if (mAdItem != null) {
                    String adType = mAdItem.getType();
                    if ("ad".equals(adType)) {
                        String adUrl = mAdItem.getTarget();
                        AppUtils2.openAdUrl(getContext(), adUrl);
                    } else if ("book".equals(adType)) {
                        Book mBook = new Book();
                        mBook.setId((mAdItem.getTarget()));
                        Intent intent = new Intent(getContext(), BookDetailActivity.class);
                        intent.putExtra("book", mBook);
                        getContext().startActivity(intent);
                    } else if ("booklist".equals(adType)) {
                        Intent intent = new Intent(getContext(), BookListDetailActivity.class);
                        BookElement bookElement = new BookElement();
                        bookElement.setListId(mAdItem.getTarget());
                        intent.putExtra("bookElement", bookElement);
                        getContext().startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private LinearLayout errorLayout;

    private LinearLayout progressLayout;
    private RelativeLayout loadingContainer;
    private AnimationDrawable progressAnimation;

    /**
     * 刚进入界面，初始化数据
     */
    private void initData() {
        // The loading views come first, so showError and hideLoading have views when the result
        // arrives. loadData is only queued here, so the header and footers added next exist before
        // any posted result runs.
        initLoadingViews();
        loadData();
        initHeaderAndAds();
        setupItemChildClick();
    }

    private void setupItemChildClick() {
        // A tap on the book-list image opens the adapter's detail. Any other child tap reads the
        // row's name and compares it with the localized section titles. "Hot new" opens the "new"
        // ranking list directly. "Popular serial" and "finished good book" give the view the hot
        // or over tab id and pass it to tabClickListener, reusing its title and list-type mapping.
        // A name matching none of the titles does nothing.
        bookStoreAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_book_city_blist_image) {
                    bookStoreAdapter.openDetail();
                } else {
                    try {
                        String title = bookStoreAdapter.getItem(position).getName();
                        if (ResourceUtils.getString(R.string.hot_new_book_txt).equals(title)) {
                            String title2 = ResourceUtils.getString(R.string.rank_category_new);
                            String sex = "man";
                            if (!UserSettings.getInstance().isMale()) {
                                sex = "lady";
                            }
                            ShareHelper.openRankList(getActivity(), title2, sex, "new");
                        } else if (ResourceUtils.getString(R.string.popular_serial_txt).equals(title)) {
                            if (tabClickListener != null) {
                                view.setId(R.id.item_book_city_tab_hot_txt);
                                tabClickListener.onClick(view);
                            }
                        } else if (ResourceUtils.getString(R.string.finish_good_book_txt).equals(title)) {
                            if (tabClickListener != null) {
                                view.setId(R.id.item_book_city_tab_over_txt);
                                tabClickListener.onClick(view);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean isDataReady() {
        // True only after a load's result has been applied and the pull header has finished. Both
        // conditions are needed because autoRefresh keeps the header busy after the flag is reset.
        return (dataLoaded && refreshLayout.isRefreshComplete());
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Goes through the pull header rather than calling loadData directly, so the refresh
        // animation shows and onRefreshBegin starts the load.
        setRefreshing(true);
    }

    //请求主界面数据
    private void loadData() {
        // All network fetching and parsing run on TaskExecutor. Every view change is posted back
        // through mHandler.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dataLoaded = false;
                dataFailed = false;
                final List<Book> books = new ArrayList<>();
                try {
                    JSONObject jsonObject = DownloadManager.fetchJson(ApiUrls.getBannerUrl(), true, true);
                    //1、轮播图
                    if (jsonObject != null) {
                        // The banner is set up 100 ms later only when parsing yields a non-null
                        // list. A failed banner fetch does not set dataFailed, so the portal
                        // content can still show.
                        bannerItems = GsonDataHelper.formStoreBanners(jsonObject);
                        if (bannerItems != null) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setupBanner();
                                }
                            }, 100L);
                        }
                    }
                    // The portal response is the only one whose absence switches the screen to the
                    // error panel.
                    jsonObject = DownloadManager.fetchJson(ApiUrls.getPortalUrl(), true, true);
                    if (jsonObject != null) {
                        // parseBookStoreData runs on this worker thread. It posts the category
                        // pager and book-list updates itself, but calls
                        // bookStoreAdapter.bindCategories directly.
                        books.addAll(parseBookStoreData(jsonObject));
                    } else {
                        dataFailed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the parser's own posts, so on a handler that runs messages in
                // order, the pager and book-list card are bound before the main list is replaced.
                // The refresh header is closed and dataLoaded set in both the error case and the
                // success case.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataFailed) {
                            showError();
                        } else {
                            bookStoreAdapter.setNewData(books);
                            hideLoading();
                        }
                        setRefreshing(false);
                        dataLoaded = true;
                    }
                });
            }
        });
    }

    /**
     * Holds the book-list card from the most recent response that carried a "BookList" section. It
     * is a field so the posted bindBlist runnable and the assembly step below can both reach it.
     */
    Book bookListItem = null;

    //3、主要集合
    private List<Book> parseBookStoreData(JSONObject json) {
        // Each element of "data" carries either "Books", "Categories" or "BookList". Book sections
        // are told apart by comparing "Category" with localized string resources. The returned
        // order is: hot new, one category row, popular serial, an optional ad row, the book-list
        // card, then finished books. The featured section feeds the pager, not this list.
        List<Book> ret = new ArrayList<>();
        List<Book> cityHotNew = new ArrayList<>();
        List<Book> cityHots = new ArrayList<>();
        List<Book> cityFinish = new ArrayList<>();
        List<Book> allCategories = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray("data");
        // A response without a "data" array makes this line throw. loadData's catch then leaves
        // the list empty without marking a failure.
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject modelObject = jsonArray.optJSONObject(i);
            if (modelObject != null) {
                JSONArray bookList = modelObject.optJSONArray("Books");
                if (bookList != null) {
                    String category = modelObject.optString("Category");
                    if (ResourceUtils.getString(R.string.blockbuster_recommended_txt).equals(category)) {
                        //精品推荐
                        categoryBooks = new ArrayList<>();
                        Book mBook = createCategoryHeader(category);
                        categoryBooks.add(mBook);
                        for (int j = 0; j < bookList.length(); j++) {
                            JSONObject jsonRefer = bookList.optJSONObject(j);
                            if (jsonRefer != null) {
                                Book book = parseBook(jsonRefer);
                                book.setCategoryTitle(category);
                                book.setItemType(1);
                                categoryBooks.add(book);
                            }
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setupCategoryPager();
                            }
                        });
                    } else if (ResourceUtils.getString(R.string.hot_new_book_txt).equals(category)) {
                        cityHotNew.add(createCategoryHeader(category));
                        for (int j = 0; j < bookList.length(); j++) {
                            JSONObject jsonRefer = bookList.optJSONObject(j);
                            if (jsonRefer != null) {
                                Book book = parseBook(jsonRefer);
                                book.setCategoryTitle(category);
                                // The first two books become type 3 rows, and the rest become type
                                // 2 grid cells. The cap of 6 includes the header, so at most 5
                                // books. For example, j = 0 and 1 give type 3, and j = 2 to 4 give
                                // type 2; the list size then reaches 6 and the loop stops. j
                                // counts null entries too, so skipped entries shift which books
                                // become type 3.
                                if (j == 0 || j == 1) {
                                    book.setItemType(3);
                                } else {
                                    book.setItemType(2);
                                }
                                cityHotNew.add(book);
                                if (cityHotNew.size() == 6) {//加了一个标识
                                    break;
                                }
                            }
                        }
                    } else if (ResourceUtils.getString(R.string.popular_serial_txt).equals(category)) {
                        cityHots.add(createCategoryHeader(category));
                        for (int j = 0; j < bookList.length(); j++) {
                            JSONObject jsonRefer = bookList.optJSONObject(j);
                            if (jsonRefer != null) {
                                Book book = parseBook(jsonRefer);
                                book.setCategoryTitle(category);
                                // Only the first book is a type 3 row. The cap of 8 includes the
                                // header, so at most 7 books are kept.
                                if (j == 0) {
                                    book.setItemType(3);
                                } else {
                                    book.setItemType(2);
                                }
                                cityHots.add(book);
                                if (cityHots.size() == 8) {
                                    break;
                                }
                            }
                        }
                    } else if (ResourceUtils.getString(R.string.finish_good_book_txt).equals(category)) {
                        cityFinish.add(createCategoryHeader(category));
                        for (int j = 0; j < bookList.length(); j++) {
                            JSONObject jsonRefer = bookList.optJSONObject(j);
                            if (jsonRefer != null) {
                                Book book = parseBook(jsonRefer);
                                book.setCategoryTitle(category);
                                book.setItemType(2);
                                cityFinish.add(book);
                                // Every book here is a type 2 cell. The cap of 7 includes the
                                // header, so at most 6 books are kept.
                                if (cityFinish.size() == 7) {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // allCategories is shared by every "Categories" section, so the cap of 4
                    // applies to their total, not to each section.
                    JSONArray jsonArray2 = modelObject.optJSONArray("Categories");
                    if (jsonArray2 != null) {
                        String category = modelObject.optString("Category");
                        int size2 = jsonArray2.length();
                        for (int j = 0; j < size2; j++) {
                            JSONObject jsonb = jsonArray2.optJSONObject(j);
                            Book book = new Book();
                            book.setCategoryTitle(category);
                            book.setName(jsonb.optString("CategoryName"));
                            book.setId(jsonb.optString("CategoryId"));
                            allCategories.add(book);
                            if (allCategories.size() == 4) {
                                break;
                            }
                        }
                    } else {
                        JSONObject jsonObject3 = modelObject.optJSONObject("BookList");
                        if (jsonObject3 != null) {
                            String category = modelObject.optString("Category");
                            // The card is typed 6 and bound to the adapter on the main thread. It
                            // is also appended to the returned list below.
                            bookListItem = new Book();
                            bookListItem.setCategoryTitle(category);
                            bookListItem.setImg(jsonObject3.optString("ImgUrl"));
                            bookListItem.setId(jsonObject3.optString("ListId"));
                            bookListItem.setName(jsonObject3.optString("Title"));
                            bookListItem.setDesc(jsonObject3.optString("Description"));
                            bookListItem.setItemType(6);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bookStoreAdapter.bindBlist(bookListItem);
                                }
                            });
                        }
                    }
                }
            }
        }
        ret.addAll(cityHotNew);
        // The category entries themselves go to the adapter through bindCategories. The list gets
        // one empty type 4 Book that marks where they render, and only when at least one category
        // was parsed.
        if (allCategories.size() > 0) {
            bookStoreAdapter.bindCategories(allCategories);
            Book mBook = new Book();
            mBook.setItemType(4);
            ret.add(mBook);
        }
        ret.addAll(cityHots);
        // The type 5 row is an empty placeholder for the second home banner ad, added only when
        // AdConfig enables that ad.
        if (AdConfig.getInstance().isBannerBsHome2Shown()) {
            Book mBook = new Book();
            mBook.setItemType(5);
            ret.add(mBook);
        }
        if (bookListItem != null) {
            ret.add(bookListItem);
        }
        ret.addAll(cityFinish);
        return ret;
    }

    private Book parseBook(JSONObject bookObj) {
        Book book = new Book();
        // optString returns an empty string for a missing key, so a book with absent fields still
        // gets created with blank values.
        book.setName(bookObj.optString("Name"));
        book.setId(bookObj.optString("Id"));
        book.setImg(bookObj.optString("Img"));
        book.setAuthor(bookObj.optString("Author"));
        book.setCName(bookObj.optString("CName"));
        book.setDesc(bookObj.optString("Desc"));
        book.setColor(0);
        return book;
    }

    private Book createCategoryHeader(String category) {
        // A type 1 row whose name and category title are both the section name. It serves as the
        // visible header of list sections and as the title source that setupCategoryPager removes
        // for the pager.
        Book mBook = new Book();
        mBook.setItemType(1);
        mBook.setCategoryTitle(category);
        mBook.setName(category);
        mBook.setColor(0);
        return mBook;
    }

    /**
     * 初始话加载view，error界面和progressBar
     */
    private void initLoadingViews() {
        // The overlay is shown from the start. The progress image's drawable must be an
        // AnimationDrawable, or the cast below throws.
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
        loadingContainer.setVisibility(View.VISIBLE);
        errorLayout = (LinearLayout) loadingContainer.findViewById(R.id.ll_error_refresh);
        progressLayout = (LinearLayout) loadingContainer.findViewById(R.id.ll_progress_bar);
        ImageView img_progress = (ImageView) loadingContainer.findViewById(R.id.img_progress);

        progressAnimation = (AnimationDrawable) img_progress.getDrawable();
        showLoading();
        // Tapping the error panel shows the progress state and reloads directly, without going
        // through the pull header.
        errorLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showLoading();
                try {
                    loadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //显示加载中。。。
    private void showLoading() {
        // Only toggles the two panels inside the container; the container's own visibility is left
        // as it is.
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        if (!progressAnimation.isRunning()) {
            progressAnimation.start();
        }
    }

    //显示错误信息
    private void showError() {
        // Keeps the container visible with the error panel showing, and stops the spinner so it
        // does not keep animating behind the error panel.
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        if (progressAnimation.isRunning()) {
            progressAnimation.stop();
        }
    }

    //隐藏错误信息与加载动画
    private void hideLoading() {
        // Hides the whole overlay, including both panels, and stops the animation.
        loadingContainer.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (progressAnimation.isRunning()) {
            progressAnimation.stop();
        }
    }

    /**
     * 列表单个Item的点击事件
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only type 2 and type 3 rows, the book cells, open the detail screen. Headers, the
        // category row, ad placeholders and the book-list card are ignored. The screen is launched
        // through AppNavigator.
        Book book = bookStoreAdapter.getItem(position);
        if (book != null && (book.getItemType() == 2 || book.getItemType() == 3)) {
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtra("book", book);
            AppNavigator.getInstance().startActivity(getActivity(), intent);
        }
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();

        // Each manager may still be null if its ad is disabled or its delayed creation has not run
        // yet, hence the checks.
        if (adBannerHelper != null) {
            adBannerHelper.resume();
        }
        if (blockAdHelper != null) {
            blockAdHelper.resume();
        }
        if (gdtAdHelper != null) {
            gdtAdHelper.resume();
        }
        if (bookStoreAdapter != null) {
            bookStoreAdapter.resumeAd();
        }
    }

    @Override
    public void onPauseLazy() {
        super.onPauseLazy();

        // Pauses the same set of ad holders that onResumeLazy resumes, with the same null checks.
        if (adBannerHelper != null) {
            adBannerHelper.pause();
        }
        if (blockAdHelper != null) {
            blockAdHelper.pause();
        }
        if (gdtAdHelper != null) {
            gdtAdHelper.pause();
        }
        if (bookStoreAdapter != null) {
            bookStoreAdapter.pauseAd();
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // banner stays null until the first setupBanner call, so autoplay can only be resumed
        // after banner data has arrived once.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        // Stops the carousel while the fragment is not started. onFragmentStartLazy resumes it.
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Releases every ad holder that was created. The banner manager may already have been
        // destroyed by its close callback, in which case destroy is called on it again.
        if (adBannerHelper != null) {
            adBannerHelper.destroy();
        }
        if (blockAdHelper != null) {
            blockAdHelper.destroy();
        }
        if (gdtAdHelper != null) {
            gdtAdHelper.destroy();
        }
        if (bookStoreAdapter != null) {
            bookStoreAdapter.destroyAd();
        }
    }
}
