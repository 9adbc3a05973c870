/*
 * Shows a book's chapter catalogue in a ViewPager that holds a single BookCatalogueFragment, with
 * the tab bar hidden. onCreate reads the Book and the chapter being read from the intent.
 * initViews sets the title and buttons, then setupPager gives that data to the fragment. The sort
 * icon scrolls the catalogue to one edge and flips its image and tag between "bottom" and "top".
 * The "refresh_bookmark_tablayout" event makes the fragment refresh its title.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.TabPagerAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.fragment.BookCatalogueFragment;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class BookNovelDirActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private Book book;
    private ImageView sortIcon;
    private String readChapterId;
    private BookCatalogueFragment chapterFragment;
    /**
     * Cleared in onDestroy so that no queued work runs after the activity is gone.
     */
    protected Handler handler = new Handler();
    /**
     * Holds only chapterFragment, so index 0 in the click handler is that fragment.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_dirs);
        Intent intent = getIntent();
        book = (Book) intent.getSerializableExtra("book");
        readChapterId = intent.getStringExtra("readChapterId");
        // Must run before setupPager, which sets an adapter on the viewPager that initViews looks
        // up.
        initViews();
        setupPager();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            // The dark status-bar text is applied only where ImmersionBar reports support for it.
            mImmersionBar.statusBarDarkFont(true).init();
        }
    }

    private void setupPager() {
        chapterFragment = new BookCatalogueFragment();
        chapterFragment.setBookData(true, book, readChapterId);
        fragments.add(chapterFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), null, null, fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initViews() {
        findViewById(R.id.novel_dirs_tab_layout).setVisibility(View.GONE);
        /* -------------------------------------------  标题处理   ----------------------------*/
        TextView cTvTitle = (TextView) findViewById(R.id.novel_dirs_title_txt);
        // A missing book gives an empty title instead of a crash.
        String title = book != null ? book.getName() : "";
        cTvTitle.setText(title);

        sortIcon = (ImageView) findViewById(R.id.novel_dirs_actionbar_collection);
        viewPager = (ViewPager) findViewById(R.id.novel_dirs_view_pager);
        sortIcon.setImageResource(R.drawable.reader_category);
        // The tag records the icon state. With "bottom" the next tap calls scrollToEdge(1) and
        // switches to the asc icon; with "top" it calls scrollToEdge(0) and restores the default
        // icon.
        sortIcon.setTag("bottom");
        sortIcon.setOnClickListener(clickListener);
        findViewById(R.id.novel_dirs_back_image).setOnClickListener(clickListener);
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.novel_dirs_back_image:
                    finish();
                    break;
                case R.id.novel_dirs_actionbar_collection:
                    try {
                        // A tag matching neither string does nothing, and any exception is printed
                        // and ignored.
                        if (sortIcon.getTag().equals("top")) {
                            ((BookCatalogueFragment) fragments.get(0)).scrollToEdge(0);
                            sortIcon.setImageResource(R.drawable.reader_category);
                            sortIcon.setTag("bottom");
                        } else if (sortIcon.getTag().equals("bottom")) {
                            ((BookCatalogueFragment) fragments.get(0)).scrollToEdge(1);
                            sortIcon.setImageResource(R.drawable.reader_category_asc);
                            sortIcon.setTag("top");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.novel_dirs_tab_cate_layout:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.novel_dirs_tab_bookmark_layout:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    @Override
    protected void onEventCallback(EventMessage event) {
        String key = event.getKey();
        // Only this key is handled; other events are ignored.
        if ("refresh_bookmark_tablayout".equals(key)) {
            if (chapterFragment != null) {
                chapterFragment.getCatalogueTitle();
            }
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
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

}
