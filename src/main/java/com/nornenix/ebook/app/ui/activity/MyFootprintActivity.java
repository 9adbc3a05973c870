/*
 * Lists the user's reading footprints, loaded by a FootprintPresenter that calls back
 * onFootprintsLoaded. Loading waits until the window first gains focus, and the adapter being null
 * marks that it has not happened yet. When AdConfig allows it, one placeholder item of type 2 is
 * put at position 1 of the loaded list. Tapping a row builds a Book from the footprint and opens
 * BookDetailActivity. The toolbar's clear button asks first, then empties both the list and the
 * presenter's data. The adapter's ad is paused, resumed and destroyed along with the activity.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.MyFootprintAdapter;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.presenter.FootprintPresenter;
import com.nornenix.ebook.app.mvp.view.FootprintView;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import java.util.List;

/**
 * 描述：我的足迹页面
 */

public class MyFootprintActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, FootprintView{

    private RecyclerView recyclerView;
    private MyFootprintAdapter adapter;

    private FootprintPresenter footprintPresenter;

    /**
     * Created once in initData and left null when footprint ads are off, which is what stops the
     * insert in onFootprintsLoaded.
     */
    private Footprint tipItem;//用于插入广告。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footprint);
        initView();
    }

    private void initView(){
        initTopBarOnlyTitle(R.id.my_footprint_actionbar, R.string.my_footprint_title_txt);
        recyclerView = (RecyclerView) findViewById(R.id.my_footprint_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
    }

    private void initData(){
        adapter = new MyFootprintAdapter(this);
        recyclerView.setAdapter(adapter);
        //广告用
        if(AdConfig.getInstance().isFootprintShown()){
            tipItem = new Footprint();
            // Item type 2 marks this entry apart from the footprints the presenter loads.
            tipItem.setItemType(2);
        }
        footprintPresenter = new FootprintPresenter(this);
        footprintPresenter.loadFootprints();
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onFootprintsLoaded(List<Footprint> footprints) {
        // A null or empty result leaves the adapter empty, and the loading layout is hidden in
        // every case.
        if(footprints != null && footprints.size() > 0){
            //在第二位插入广告
            if(tipItem != null)
            footprints.add(1,tipItem);
            // The insert changes the presenter's list itself, e.g. [A, B, C] becomes [A, ad, B,
            // C], and with a single footprint the ad goes last because index 1 equals the size.
            adapter.setNewData(footprints);
        }
        //隐藏加载中布局
        findViewById(R.id.include_loading_layout).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        //跳转
        Footprint item = adapter.getItem(position);
        if(item != null){
            Book book = new Book();
            book.setName(item.getName());
            book.setAuthor(item.getAuthor());
            book.setCName(item.getCategory());
            book.setDesc(item.getContent());
            book.setImg(item.getIcon());
            // The footprint's novel id becomes the book id, and the Book goes to the detail screen
            // as the "book" extra.
            book.setId(item.getNovelId());
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("book", book);
            AppNavigator.getInstance().startActivity(MyFootprintActivity.this,intent);
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return R.menu.toolbar_menu_search_activity;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.search_activity_toolbar_search_bt).setTitle(ResourceUtils.getString(R.string.tips_clear_txt));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.search_activity_toolbar_search_bt:{
                //清除
                showTipDialog(this, ResourceUtils.getString(R.string.my_footprint_clear_txt), new DialogTips.OnOkListener() {
                    @Override
                    public void onOk() {
                        // The list is cleared on screen first, then the presenter clears the
                        // stored footprints.
                        adapter.setNewData(null);
                        footprintPresenter.clearFootprints();
                    }
                });
            }break;
            default:break;
        }
    }

    /*在第一次有窗口焦点的时候加载数据*/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes many times, but the null check lets initData run only on the first gain.
        if(hasFocus && adapter == null){
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the first focus gain, so onResume, onPause and onDestroy
        // may run while it is still null.
        if(adapter != null)
        adapter.resumeAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adapter != null)
        adapter.pauseAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter != null)
        adapter.destroyAd();
    }

}
