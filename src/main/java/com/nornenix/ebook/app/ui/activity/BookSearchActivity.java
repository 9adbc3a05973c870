/*
 * Hosts two search tabs, an in-app search fragment and a TXT download fragment, in a non-swipeable
 * pager driven by a tab indicator. The static start helpers pack an optional source type and book
 * list into the intent. setupTabs reads them to preselect a tab and, for the two known types, hide
 * the indicator. Fragments are reused from the FragmentManager after recreation and otherwise
 * created fresh. The interior fragment also receives activity results, back presses and
 * resume/pause notices relayed by the activity, and a stored flag records the first visit to the
 * second tab for the tab adapter.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.fragment.SearchInteriorFragment;
import com.nornenix.ebook.app.ui.fragment.TxtDownloadFragment;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.adapter.SearchTabAdapter;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索页面
 */
public class BookSearchActivity extends BaseActivity {
    private static final String EXTRA_SOURCE_TYPE = "sourceType";
    private static final String EXTRA_BOOK_LIST = "books";
    private SViewPager viewPager;
    private FixedIndicatorView indicatorView;
    private SearchTabAdapter tabAdapter;

    private Fragment[] fragments;
    private SearchInteriorFragment interiorFragment;
    private TxtDownloadFragment externalFragment;
    private com.shizhefei.view.indicator.IndicatorViewPager indicator;
    /**
     * Built once at class initialisation through ResourceUtils, so these titles stay fixed for the
     * life of the process.
     */
    private static final String[] tabTitles = new String[]{
            ResourceUtils.getString(R.string.search_interior_txt),
            ResourceUtils.getString(R.string.search_external_txt)
    };
    /**
     * Paired by index with tabTitles and the fragments array: 0 is the interior search, 1 the
     * external one.
     */
    private static final int[] tabIcons = new int[]{
            R.drawable.selector_search_interior,
            R.drawable.selector_search_external
    };
    /**
     * Mirrors the "SP_IS_VISIBLE_SEARCH_TAG_VIEW_KEY" preference and becomes true once the second
     * tab has been opened.
     */
    private boolean tagViewVisible;

    public static void start(final Context context) {
        start(context, null, null);
    }

    public static void start(final Context context, String sourceType) {
        start(context, sourceType, null);
    }

    /**
     * An empty sourceType and a null or empty book list are left out of the intent, so setupTabs
     * finds no type and shows both tabs, starting on the first.
     */
    public static void start(final Context context, String sourceType, List<Book> books) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        if (!TextUtils.isEmpty(sourceType)) {
            intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        }
        if (books != null && books.size() > 0) {
            intent.putExtra(EXTRA_BOOK_LIST, (Serializable) books);
        }
        AppNavigator.getInstance().startActivity(context, intent);
    }

    /**
     * Unlike start, this puts sourceType even when it is null or empty. The context must be an
     * Activity, or the cast below throws.
     */
    public static void startForResult(final Context context, String sourceType, List<Book> books, final int requestCode) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        if (books != null && books.size() > 0) {
            intent.putExtra(EXTRA_BOOK_LIST, (Serializable) books);
        }
        AppNavigator.getInstance().startActivityForResult((Activity) context, intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        setupTabs(savedInstanceState);
    }

    private void initViews() {
        indicatorView = (FixedIndicatorView) findViewById(R.id.activity_search_indicator);
        indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(ResourceUtils.getColor(R.color.main_tab_txt_color), ResourceUtils.getColor(R.color.color_333333)));
        viewPager = (SViewPager) findViewById(R.id.fragment_main_viewPager);
        viewPager = (SViewPager) findViewById(R.id.activity_search_viewPager);
        // Swiping is off, so pages change only through the indicator or setCurrentItem. A limit of
        // 2 keeps both fragments alive while switching.
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(2);
    }

    private void setupTabs(Bundle savedInstanceState) {
        // After recreation the FragmentManager already holds restored fragments. They are looked
        // up by their class-name tags so they can be reused, and any that are not found are
        // created fresh below.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            interiorFragment = (SearchInteriorFragment) fragmentManager.findFragmentByTag(SearchInteriorFragment.class.getName().toString());
            externalFragment = (TxtDownloadFragment) fragmentManager.findFragmentByTag(TxtDownloadFragment.class.getName().toString());
        }
        if (null == interiorFragment) {
            interiorFragment = new SearchInteriorFragment();
        }
        if (externalFragment == null) {
            externalFragment = new TxtDownloadFragment();
        }
        // The order must match tabTitles and tabIcons; the page-change listener relies on index 1
        // being the external tab.
        fragments = new Fragment[]{interiorFragment, externalFragment};
        tagViewVisible = SpUtils.getInstance().getBoolean("SP_IS_VISIBLE_SEARCH_TAG_VIEW_KEY", false);

        indicator = new com.shizhefei.view.indicator.IndicatorViewPager(indicatorView, viewPager);
        tabAdapter = new SearchTabAdapter(getSupportFragmentManager(), tabTitles, tabIcons, fragments, 2);
        tabAdapter.setTagViewed(tagViewVisible);
        indicator.setAdapter(tabAdapter);
        indicator.setOnIndicatorPageChangeListener(new com.shizhefei.view.indicator.IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // The update runs only the first time page 1 is reached. The in-memory flag stops
                // repeats in this session, and the stored flag stops them in later ones.
                if (currentItem == 1 && !tagViewVisible) {
                    tagViewVisible = true;
                    tabAdapter.setTagViewed(tagViewVisible);
                    tabAdapter.notifyDataSetChanged();
                    SpUtils.getInstance().putBoolean("SP_IS_VISIBLE_SEARCH_TAG_VIEW_KEY", true);
                }
            }
        });
        // A bad book-list extra or a failure in showBooks is caught and logged, which leaves the
        // default two-tab layout.
        try {
            String type = getIntent().getStringExtra(EXTRA_SOURCE_TYPE);
            // "createElement" shows the passed books at once in the interior tab, and
            // "externalSearch" opens the download tab. Both hide the indicator, and with swiping
            // off that locks the user to one tab. Any other value leaves both tabs reachable.
            if ("createElement".equals(type)) {
                List<Book> bookList = (List<Book>) getIntent().getSerializableExtra(EXTRA_BOOK_LIST);
                interiorFragment.showBooks(true, bookList);
                viewPager.setCurrentItem(0);
                findViewById(R.id.activity_search_indicator_layout).setVisibility(View.GONE);
            } else if ("externalSearch".equals(type)) {
                viewPager.setCurrentItem(1);
                findViewById(R.id.activity_search_indicator_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the interior fragment receives forwarded results; the download fragment gets none
        // from here.
        if (interiorFragment != null) {
            interiorFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed when the interior fragment reports it handled the press; otherwise the
        // default back handling proceeds.
        if (null != interiorFragment && keyCode == KeyEvent.KEYCODE_BACK && interiorFragment.handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are relayed in step with the activity, whichever page is showing.
        if (null != interiorFragment) {
            interiorFragment.onPageResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != interiorFragment) {
            interiorFragment.onPagePause();
        }
    }
}
