/*
 * Hosts a search box above two tabs, a search page and the saved-sites page, which a ViewPager
 * pages under an indicator. Submitting the box opens the trimmed keyword in WebSiteActivity after
 * ResourceUtils.toUrl converts it. Keywords that are not URLs are stored as search history on a
 * worker thread, and the search page is then asked to reload its history. The clear button shows
 * only while the box holds text, and two other buttons finish the activity or open the download
 * list.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.mvp.model.BookDetailStore;
import com.nornenix.ebook.app.ui.activity.DownloadTxtListActivity;
import com.nornenix.ebook.app.ui.activity.WebSiteActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.DownloadNavigator;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */

public class TxtDownloadFragment extends com.nornenix.ebook.app.ui.BaseFragment implements TextWatcher, TextView.OnEditorActionListener {
    /**
     * The order of these titles must match the fragments list built in initFragments.
     */
    private static final String[] tabTitles = {ResourceUtils.getString(R.string.search_title_txt), ResourceUtils.getString(R.string.book_collect_txt)};
    private ViewPager viewPager;
    private com.shizhefei.view.indicator.IndicatorViewPager indicatorViewPager;
    private com.shizhefei.view.indicator.Indicator tabIndicator;
    private TxtSearchFragment downloadFragment;
    private TxtCollectFragment collectFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private BookDetailStore historyDb;
    private RelativeLayout clearButton;

    private EditText searchInput;

    /**
     * A single listener for the clear, back and download-list buttons, routed by view id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.search_close_btn:
                    // Clearing the box also reopens the soft keyboard on it.
                    searchInput.setText("");
                    DownloadNavigator.showSoftInput(searchInput, getActivity());
                    break;
                case R.id.txt_download_back_view:
                    getActivity().finish();
                    break;
                case R.id.txt_download_list_view:
                    startActivity(new Intent(getActivity(), DownloadTxtListActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_txt_download);
        initViews();
        initFragments();
    }

    private void initViews() {
        View actionBar = findViewById(R.id.download_actionbar);
        // Applies the status-bar handling to the action bar; onDestroy releases it again.
        ImmersionBar.with(this).titleBar(actionBar).init();
        searchInput = (EditText) findViewById(R.id.search_input_et);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        clearButton = (RelativeLayout) findViewById(R.id.search_close_btn);
        clearButton.setOnClickListener(clickListener);
        tabIndicator = (com.shizhefei.view.indicator.Indicator) findViewById(R.id.fragment_txt_download_indicator);
        // Tab underline in the tab text colour, built with a height argument of 5 and then given a
        // width of 60dp.
        com.shizhefei.view.indicator.slidebar.ColorBar slideBar = new com.shizhefei.view.indicator.slidebar.ColorBar(getApplicationContext(), ResourceUtils.getColor(R.color.main_tab_txt_color), 5);
        slideBar.setWidth(DensityUtils.dp2px(60f));
        tabIndicator.setScrollBar(slideBar);

        // The text size is 14 for both selected and unselected tabs, so only the colour changes
        // between tabs.
        com.shizhefei.view.indicator.transition.OnTransitionTextListener colorBar = new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(ResourceUtils.getColor(R.color.main_tab_txt_color), ResourceUtils.getColor(R.color.color_333333)).setSize(14f, 14f);
        tabIndicator.setOnTransitionListener(colorBar);
        viewPager = (ViewPager) findViewById(R.id.fragment_txt_download_viewPager);
        // With two pages, a limit of 2 keeps the other page alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        findViewById(R.id.txt_download_back_view).setOnClickListener(clickListener);
        findViewById(R.id.txt_download_list_view).setOnClickListener(clickListener);
    }

    private void initFragments() {
        downloadFragment = TxtSearchFragment.newInstance();
        // Fragments are added in the same order as tabTitles: search first, then saved sites.
        fragments.add(downloadFragment);
        collectFragment = TxtCollectFragment.newInstance();
        fragments.add(collectFragment);
        indicatorViewPager = new com.shizhefei.view.indicator.IndicatorViewPager(tabIndicator, viewPager);
        indicatorViewPager.setAdapter(new com.nornenix.ebook.app.adapter.TextTabAdapter(getChildFragmentManager(), tabTitles, fragments));
        // saveSearchHistory relies on historyDb being set here.
        historyDb = new BookDetailStore();
    }

    private void doSearch() {
        String keyWork = searchInput.getText().toString().trim();
        // Blank or whitespace-only input does nothing.
        if (!TextUtils.isEmpty(keyWork)) {
            WebSiteActivity.start(getActivity(), keyWork, ResourceUtils.toUrl(keyWork));
            // Input recognised as a URL is opened but not saved to history.
            if (!ResourceUtils.isUrl(keyWork)) {
                saveSearchHistory(keyWork);
            }
        }
    }

    /**
     * 保存 搜索记录
     */
    private void saveSearchHistory(final String str) {
        // The write and the history reload both run on the worker thread, and any exception is
        // printed and dropped.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    historyDb.addSearchHistory(str);
                    if (downloadFragment != null) {
                        downloadFragment.loadHistory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void handleEvent(EventMessage event) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, whatever its id, runs a search and consumes the event.
        doSearch();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only input hides the clear button. INVISIBLE keeps
        // the button's space in the layout.
        String keyStr = s.toString().trim();
        if (keyStr.length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in initViews.
        ImmersionBar.with(this).destroy();
    }
}
