/*
 * Hosts four BookListRecommendFragment tabs, each built with its own type string, in a ViewPager
 * driven by a text indicator, plus a menu button. References to the four tabs are kept so an outer
 * screen can ask whether the visible tab has finished loading and can mark every tab for a forced
 * refresh. The menu button opens an ElementMenuDialog. Any choice in that dialog leads to the
 * login screen when no user is logged in. Otherwise the choice opens either the user's book lists
 * or the list-creation screen.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.ui.activity.CreateBookListActivity;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.ui.activity.MyBookListActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.widget.ElementMenuDialog;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

public class BookCityElementFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Resolved once when the class loads; position i labels the i-th fragment added in
     * initFragments, so both orders must stay in step.
     */
    private static final String[] TITLES = {
            ResourceUtils.getString(R.string.book_element_new_txt),
            ResourceUtils.getString(R.string.book_element_hot_txt),
            ResourceUtils.getString(R.string.book_element_collect_txt),
            ResourceUtils.getString(R.string.book_element_recommend_txt)
    };

    private BookListRecommendFragment newFragment;
    private BookListRecommendFragment hotFragment;
    private BookListRecommendFragment collectFragment;
    private BookListRecommendFragment recommendFragment;

    private Indicator indicator;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_book_city_element);

        initIndicator();
        initFragments();
    }

    private void initIndicator() {
        indicator = (Indicator) findViewById(R.id.fragment_city_element_indicator);
        // A transparent bar one unit high leaves the tabs without a visible underline.
        indicator.setScrollBar(new ColorBar(getApplicationContext(), android.R.color.transparent, 1));
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener()
                .setColor(ResourceUtils.getColor(R.color.main_tab_txt_color), ResourceUtils.getColor(R.color.color_333333)).setSize(13.0F, 13.0F));
        viewPager = (ViewPager) findViewById(R.id.fragment_city_element_viewPager);
        // A limit of 4 keeps every one of the four pages alive, so switching tabs does not rebuild
        // lists.
        viewPager.setOffscreenPageLimit(4);
        findViewById(R.id.fragment_element_menu_bt).setOnClickListener(this);
    }

    private void initFragments() {
        newFragment = BookListRecommendFragment.newInstance("new");
        fragments.add(newFragment);

        hotFragment = BookListRecommendFragment.newInstance("hot");
        fragments.add(hotFragment);

        collectFragment = BookListRecommendFragment.newInstance("collect");
        fragments.add(collectFragment);

        // Each type string is handed to the child, which passes it on to the presenter.
        recommendFragment = BookListRecommendFragment.newInstance("commend");
        fragments.add(recommendFragment);

        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // Uses the child fragment manager because the tabs are nested inside this fragment.
        indicatorViewPager.setAdapter(new com.nornenix.ebook.app.adapter.TextTabAdapter(getChildFragmentManager(), TITLES, fragments));
    }

    /**
     * Maps the pager index to its tab. An index outside 0 to 3, or a null tab, yields false.
     */
    public boolean isCurrentListComplete() {
        int index = viewPager.getCurrentItem();
        boolean isLoadCompleted = false;
        if (index == 0 && newFragment != null) {
            isLoadCompleted = newFragment.isLoadComplete();
        } else if (index == 1 && hotFragment != null) {
            isLoadCompleted = hotFragment.isLoadComplete();
        } else if (index == 2 && collectFragment != null) {
            isLoadCompleted = collectFragment.isLoadComplete();
        } else if (index == 3 && recommendFragment != null) {
            isLoadCompleted = recommendFragment.isLoadComplete();
        }
        return isLoadCompleted;
    }

    /**
     * A tab whose view is not built yet only stores the flag and uses it on its first load; a
     * built tab starts refreshing at once.
     */
    public void refreshAll() {
        if (newFragment != null) {
            newFragment.setForceRefresh(true);
        }
        if (hotFragment != null) {
            hotFragment.setForceRefresh(true);
        }
        if (collectFragment != null) {
            collectFragment.setForceRefresh(true);
        }
        if (recommendFragment != null) {
            recommendFragment.setForceRefresh(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_element_menu_bt:
                (new ElementMenuDialog(getActivity(), menuListener)).show();
                break;
        }
    }

    private SafeClickListener menuListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            try {
                // The login check comes first, so any dialog button opens login for a user who is
                // not logged in.
                if (!UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    AppNavigator.getInstance().startActivity(getActivity(), intent);
                } else {
                    switch (v.getId()) {
                        case R.id.dialog_element_my_bt:
                            Intent myIntent = new Intent(getActivity(), MyBookListActivity.class);
                            AppNavigator.getInstance().startActivity(getActivity(), myIntent);
                            break;
                        case R.id.dialog_element_create_bt:
                            Intent createIntent = new Intent(getActivity(), CreateBookListActivity.class);
                            AppNavigator.getInstance().startActivity(getActivity(), createIntent);
                            break;
                    }
                }
            } catch (Exception e) {
                // Failures while starting an activity are printed and swallowed, so the dialog
                // click never crashes the screen.
                e.printStackTrace();
            }
        }
    };
}
