/*
 * Top-level book city screen: three tabs in a ViewPager (a BookStoreFragment, a BookRankFragment
 * and a BookCityElementFragment), plus search and category buttons and a gender label. Tapping the
 * label opens a two-item popup only when the visible tab reports its data ready. The popup's items
 * are checked from UserSettings.isMale. Choosing the gender that is not currently set flips that
 * setting, tells every tab to reload through its own refresh method, and rewrites the label.
 * Choosing the gender already set changes nothing.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.ui.activity.CategoryActivity;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.widget.popup.PopupMenu;
import com.nornenix.ebook.app.widget.popup.PopupMenuItem;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

public class BookCityFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Position i labels the i-th fragment added in initFragments.
     */
    private static final String[] TITLES = {
            ResourceUtils.getString(R.string.main_tab_book_city_main_txt),
            ResourceUtils.getString(R.string.main_tab_book_city_rank_txt),
            ResourceUtils.getString(R.string.main_tab_book_city_element_txt)
    };

    private View moreTag;
    private TextView sexTab;

    private Indicator indicator;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;

    /**
     * Tabs 0, 1 and 2 respectively; the pager index tests in onClick rely on this order.
     */
    private BookStoreFragment newFragment;
    private BookRankFragment hotFragment;
    private BookCityElementFragment collectFragment;
    private List<Fragment> fragments = new ArrayList<>();

    private PopupMenu popupMenu;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_book_city);

        initView();
        initFragments();
    }

    private void initView() {
        moreTag = findViewById(R.id.fragment_store_toolbar_more_tag);
        sexTab = (TextView) findViewById(R.id.fragment_city_tab_bt);
        sexTab.setOnClickListener(this);

        indicator = (Indicator) findViewById(R.id.fragment_city_indicator);
        ColorBar scrollBar = new ColorBar(getApplicationContext(),
                ResourceUtils.getColor(R.color.main_tab_txt_color), 5);
        // The underline is fixed at 60 dp wide, independent of tab title width.
        scrollBar.setWidth(DensityUtils.dp2px(60.0F));
        indicator.setScrollBar(scrollBar);
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener()
                .setColor(ResourceUtils.getColor(R.color.main_tab_txt_color),
                        ResourceUtils.getColor(R.color.color_333333)).setSize(14.0F, 14.0F));
        viewPager = (ViewPager) findViewById(R.id.fragment_city_viewPager);
        // A limit of 3 keeps all three pages alive.
        viewPager.setOffscreenPageLimit(3);

        findViewById(R.id.fragment_city_tab_to_search_bt).setOnClickListener(tabClickListener);
        findViewById(R.id.fragment_city_tab_to_category_bt).setOnClickListener(tabClickListener);
    }

    private void initFragments() {
        newFragment = new BookStoreFragment();
        fragments.add(newFragment);

        hotFragment = new BookRankFragment();
        fragments.add(hotFragment);

        collectFragment = new BookCityElementFragment();
        fragments.add(collectFragment);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new com.nornenix.ebook.app.adapter.TextTabAdapter(getChildFragmentManager(), TITLES, fragments));
        // sexTab is assigned in initView, which onCreateViewLazy runs before this method.
        updateSexText();
    }

    private void updateSexText() {
        sexTab.setText(UserSettings.getInstance().isMale() ?
                ResourceUtils.getString(R.string.rank_category_man_txt) :
                ResourceUtils.getString(R.string.rank_category_woman_txt));
    }

    /**
     * Each tab reloads through its own entry point; the element tab only marks its four lists for
     * a forced refresh.
     */
    private void refreshFragments() {
        if (newFragment != null) {
            newFragment.refresh();
        }
        if (hotFragment != null) {
            hotFragment.refreshData();
        }
        if (collectFragment != null) {
            collectFragment.refreshAll();
        }
        updateSexText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_city_tab_bt:
                // For example, while the store tab has not finished loading, isDataReady is false
                // and the tap is ignored. An index outside 0 to 2 counts as ready.
                int selectIndex = viewPager.getCurrentItem();
                boolean isCurrentListComplete;
                if (selectIndex == 0) {
                    isCurrentListComplete = newFragment != null && newFragment.isDataReady();
                } else if (selectIndex == 1) {
                    isCurrentListComplete = hotFragment != null && hotFragment.isDataReady();
                } else if (selectIndex == 2) {
                    isCurrentListComplete = collectFragment != null && collectFragment.isCurrentListComplete();
                } else {
                    isCurrentListComplete = true;
                }
                if (isCurrentListComplete) {
                    showPopup(moreTag);
                }
                break;
        }
    }

    private void showPopup(View anchor) {
        popupMenu = new PopupMenu(getActivity(), createSexItems(), popupListener, true, true);
        popupMenu.setWidth(DensityUtils.dp2px(100.0F));
        popupMenu.setMode(3);
        popupMenu.setCheckable(true);
        popupMenu.show(anchor);
    }

    /**
     * Item order fixes the positions read in popupListener: 0 is male and 1 is female. Exactly one
     * item is checked, from the current setting.
     */
    private static List<PopupMenuItem> createSexItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        PopupMenuItem item = new PopupMenuItem();
        item.setTitle(ResourceUtils.getString(R.string.rank_category_man_txt));
        item.setChecked(UserSettings.getInstance().isMale());
        items.add(item);

        item = new PopupMenuItem();
        item.setTitle(ResourceUtils.getString(R.string.rank_category_woman_txt));
        item.setChecked(!UserSettings.getInstance().isMale());
        items.add(item);
        return items;
    }

    private PopupMenu.OnItemSelectListener popupListener = new PopupMenu.OnItemSelectListener() {

        @Override
        public void onDismiss() {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A refresh happens only when the choice differs from the current setting. If the user
            // is male and taps position 0, needRefresh is false. A position other than 0 or 1
            // keeps the default true.
            boolean needRefresh = true;
            switch (position) {
                case 0:
                    needRefresh = !UserSettings.getInstance().isMale();
                    UserSettings.getInstance().setMale(true);
                    break;
                case 1:
                    needRefresh = UserSettings.getInstance().isMale();
                    UserSettings.getInstance().setMale(false);
                    break;
            }
            if (needRefresh) {
                refreshFragments();
            }
        }
    };

    private SafeClickListener tabClickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.fragment_city_tab_to_search_bt:
                    // Search opens through the activity's own start helper, and category through
                    // AppNavigator.
                    BookSearchActivity.start(getContext());
                    break;
                case R.id.fragment_city_tab_to_category_bt:
                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                    break;
            }
        }
    };
}
