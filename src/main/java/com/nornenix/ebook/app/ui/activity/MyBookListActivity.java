/*
 * Shows the user's book lists in three tabs (published, drafts, collected), each a
 * BookListFragment keyed by a type string. On the first open, while a flag in SpUtils is still
 * unset, a background task pulls the personal list from the server, replaces the non-draft rows of
 * the local LitePal table and only then builds the tab pager on the UI thread. Later opens skip
 * the download. The toolbar button re-syncs no more than once every five minutes, and coming back
 * from the create screen refreshes the published and draft tabs. Worker threads show and hide the
 * loading dialog through runOnUiThread.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.tinker.SampleApplicationLike;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.ui.fragment.BookListFragment;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import android.database.sqlite.SQLiteDatabase;

/**
 * 描述：我的书单页面（我发布的、我的草稿箱、我的收藏）
 */
public class MyBookListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Filled once when the class loads, and its order (published, draft, collected) must match the
     * order loadFragments adds the fragments, because the adapter pairs titles and fragments by
     * index.
     */
    private static final String[] tabTitles = {
            ResourceUtils.getString(R.string.element_my_booklist_release_txt),
            ResourceUtils.getString(R.string.element_my_booklist_draft_txt),
            ResourceUtils.getString(R.string.element_my_booklist_collect_txt),};

    private com.shizhefei.view.indicator.IndicatorViewPager indicatorViewPager;
    private Indicator indicator;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private BookListFragment releaseFragment;
    private BookListFragment draftFragment;
    private BookListFragment collectFragment;

    /**
     * Created lazily on the first showLoading and reused after that; hideLoading only hides it.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booklist);
        initView();
        loadFragments();
    }

    private void initView() {
        initTopBarOnlyTitle(R.id.activity_my_booklist_toolbar, R.string.element_my_element_txt);

        indicator = (Indicator) findViewById(R.id.activity_my_booklist_indicator);
        ColorBar scrollBar = new ColorBar(getApplicationContext(), ResourceUtils.getColor(R.color.main_tab_txt_color), 5);
        // The slider width is 65dp, converted to pixels for the current screen.
        scrollBar.setWidth(DensityUtils.dp2px(65.0F));
        indicator.setScrollBar(scrollBar);
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener()
                .setColor(R.color.main_tab_txt_color, R.color.color_333333)
                .setSize(14.0F, 14.0F));

        viewPager = (ViewPager) findViewById(R.id.activity_my_booklist_viewPager);
        // A limit of 3 on a three-tab pager keeps every page in memory once built, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        findViewById(R.id.my_booklist_create_bt).setOnClickListener(this);
    }

    private void loadFragments() {
        // These type strings are the same ones fetchBookListData writes into each row's type, and
        // "my_draftBox" is the type its delete keeps.
        releaseFragment = BookListFragment.newInstance("my_release");
        fragments.add(releaseFragment);
        draftFragment = BookListFragment.newInstance("my_draftBox");
        fragments.add(draftFragment);
        collectFragment = BookListFragment.newInstance("my_collect");
        fragments.add(collectFragment);

        // The download runs on a TaskExecutor thread so the network call stays off the UI thread,
        // and the pager adapter is attached only after it returns.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The flag is set only after a save has committed, so a failed or empty download
                // is tried again on the next open.
                if(!SpUtils.getInstance().getBoolean("SP_GET_MY_BOOKLIST_DATA_KEY", false)){
                    //从服务器拉取数据
                    showLoading();
                    fetchBookListData();
                    hideLoading();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupIndicator();
                    }
                });
            }
        });
    }

    private void setupIndicator() {
        // Built once per activity, after the fragments list holds all three tabs.
        indicatorViewPager = new com.shizhefei.view.indicator.IndicatorViewPager(indicator, viewPager);
        indicatorViewPager.setAdapter(new com.nornenix.ebook.app.adapter.TextTabAdapter(getSupportFragmentManager(), tabTitles, fragments));
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        // Reuses the search menu; onPrepareOptionsMenu hides the search item and renames the other
        // item to sync.
        return R.menu.toolbar_menu_search_activity;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_activity_toolbar_search_bt: {
                //同步
                if(System.currentTimeMillis() - SampleApplicationLike.getAppClient().bookListSyncTime > 5 * 60 * 1000){
                    syncBookList();
                }else{
                    ToastUtils.show(R.string.mybooklist_sync_timeout_txt);
                }
            }
            break;
            default:
                break;
        }
    }

    private void syncBookList() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showLoading();
                fetchBookListData();
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drafts are not refreshed here, because the sync's delete leaves the
                        // draft rows untouched.
                        if(releaseFragment != null){
                            releaseFragment.refresh();
                        }
                        if(collectFragment != null){
                            collectFragment.refresh();
                        }
                        ToastUtils.show(R.string.mybooklist_sync_finish_txt);
                    }
                });
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.search_activity_toolbar_search_bt).setTitle(ResourceUtils.getString(R.string.mybooklist_sync_txt));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11000 is the request code onClick uses for the create screen, and only a RESULT_OK
        // return refreshes the tabs.
        if(requestCode == 11000 && resultCode == RESULT_OK){
            //从创建书单页面返回
            if(releaseFragment != null){
                releaseFragment.refresh();
            }
            if(draftFragment != null){
                draftFragment.refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_booklist_create_bt:{
                Intent intent = new Intent(MyBookListActivity.this,CreateBookListActivity.class);
                startActivityForResult(intent,11000);
            }break;
        }
    }

    private void showLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog == null){
                    loadingDialog = new Dialog(MyBookListActivity.this, R.style.progress_dialog);
                    loadingDialog.setContentView(R.layout.dialog_loading_layout);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                loadingDialog.show();
            }
        });
    }

    private void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null){
                    // hide(), not dismiss(), so the same dialog can be shown again by the next
                    // showLoading.
                    loadingDialog.hide();
                }
            }
        });
    }

    /*从服务器拉取数据*/
    private void fetchBookListData(){
        //从服务器拿接口数据。
        JSONObject bookListJson = DownloadManager.fetchJson(ApiUrls.getShudanPersonalListUrl());
        // A null response skips parsing and leaves the flag unset, but the sync time is still
        // stamped below.
        if(bookListJson != null ){
            // optJSONObject gives null when "data" is absent; the following optJSONArray call then
            // throws, the outer catch takes it, and nothing is deleted or saved.
            JSONObject jsonData = bookListJson.optJSONObject("data");
            try{
                //拿到我发布的数据
                List<BookElement> myRelease = GsonDataHelper.formClassListToBookElement(jsonData.optJSONArray("pub"));
                // Each row is tagged with its tab's type before saving, then ordered by
                // BookElement's own comparison.
                if(myRelease != null){
                    for (BookElement element : myRelease){
                        element.setType("my_release");
                    }
                    Collections.sort(myRelease);//排序
                }
                //拿到我的收藏数据
                List<BookElement> myCollect = GsonDataHelper.formClassListToBookElement(jsonData.optJSONArray("col"));
                if(myCollect != null){
                    for (BookElement element : myCollect){
                        element.setType("my_collect");
                    }
                    Collections.sort(myCollect);
                }
                // The delete and both saves share one transaction: if saveAll throws,
                // setTransactionSuccessful is skipped, endTransaction rolls everything back so the
                // old rows stay, and the outer catch leaves the flag unset.
                SQLiteDatabase db = Connector.getDatabase();
                db.beginTransaction();
                try{
                    // Deletes the old rows but the local drafts, which no sync brings back.
                    DataSupport.deleteAll(BookElement.class, "type != ?", "my_draftBox");
                    if(myRelease != null){
                        DataSupport.saveAll(myRelease);
                    }
                    if(myCollect != null){
                        DataSupport.saveAll(myCollect);
                    }
                    db.setTransactionSuccessful();
                }finally{
                    db.endTransaction();
                }
                // Reached only after the commit, which marks the first download as done.
                SpUtils.getInstance().putBoolean("SP_GET_MY_BOOKLIST_DATA_KEY",true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Runs whatever the outcome, which is what starts the five-minute gate in
        // onItemMenuSelected.
        SampleApplicationLike.getAppClient().bookListSyncTime = System.currentTimeMillis();
    }

}
