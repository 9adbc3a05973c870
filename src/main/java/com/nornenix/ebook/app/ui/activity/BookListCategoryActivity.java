/*
 * Shows the books of one category in four swipeable tabs, each a BookCategoryFragment for the same
 * categoryId with a different sort key. The title and categoryId come from the launching intent.
 * initViews styles the tab indicator and sets up the pager. initFragments then binds both through
 * an IndicatorViewPager, so it must run after initViews.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.fragment.BookCategoryFragment;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

public class BookListCategoryActivity extends BaseActivity {

  private Indicator indicator;
  private ViewPager viewPager;
  /**
   * Resolved once when the class loads; the order must match the fragments list: hot, new, vote,
   * over.
   */
  private static final String[] tabTitles = new String[]{
      ResourceUtils.getString(R.string.rank_hot_txt),
      ResourceUtils.getString(R.string.rank_new_txt),
      ResourceUtils.getString(R.string.rank_grade_txt),
      ResourceUtils.getString(R.string.rank_finish_txt)};
  private List<Fragment> fragments = new ArrayList<>();
  private IndicatorViewPager indicatorViewPager;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ranking_list);
    initViews();
    initFragments();
  }

  private void initViews() {
    String title = getIntent().getStringExtra("title");
    initTopBarOnlyTitle(R.id.activity_rank_list_toolbar, title);
    indicator = (Indicator) findViewById(R.id.activity_booklist_indicator);
    // The slide bar under the selected tab uses the tab text color and is 50 dp wide, converted to
    // pixels.
    ColorBar slideBar = new ColorBar(getApplicationContext(),
        ResourceUtils.getColor(R.color.main_tab_txt_color), 5);
    slideBar.setWidth(DensityUtils.dp2px(50.0F));
    indicator.setScrollBar(slideBar);
    com.shizhefei.view.indicator.transition.OnTransitionTextListener transitionBuilder = new com.shizhefei.view.indicator.transition.OnTransitionTextListener();
    // Selected tab text uses the tab color and the other tabs use color_333333; both sizes are 14,
    // so the text does not resize during the transition.
    transitionBuilder.setColor(ResourceUtils.getColor(R.color.main_tab_txt_color),
        ResourceUtils.getColor(R.color.color_333333))
        .setSize(14.0F, 14.0F);
    indicator.setOnTransitionListener(transitionBuilder);
    viewPager = findViewById(R.id.activity_booklist_viewPager);
    // With four pages, a limit of 4 keeps every tab's fragment alive while swiping.
    viewPager.setOffscreenPageLimit(4);
  }

  private void initFragments() {
    String categoryId = getIntent().getStringExtra("categoryId");
    // Each sort key sits at the same index as its title in tabTitles.
    Fragment fragment1 = BookCategoryFragment.newInstance(categoryId, "hot");
    fragments.add(fragment1);
    Fragment fragment2 = BookCategoryFragment.newInstance(categoryId, "new");
    fragments.add(fragment2);
    Fragment fragment3 = BookCategoryFragment.newInstance(categoryId, "vote");
    fragments.add(fragment3);
    Fragment fragment4 = BookCategoryFragment.newInstance(categoryId, "over");
    fragments.add(fragment4);
    indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    indicatorViewPager.setAdapter(new com.nornenix.ebook.app.adapter.TextTabAdapter(getSupportFragmentManager(),
        tabTitles, fragments));
  }

  @Override
  protected int getToolBarMenuView() {
    return 0;
  }

  @Override
  protected void onItemMenuSelected(MenuItem item) {

  }
}
