/*
 * Hosts the download task list as three tabbed pages (all, downloading, finished), each a
 * DownloadListFragment behind an indicator-driven SViewPager. All pages report back through one
 * shared ResultCallback. An "onItemClick" value updates the delete-button count for the page on
 * screen, and any other value reloads all three lists. Edit mode is entered from the overflow
 * popup: it shows a select-all/delete bar, locks paging and puts only the current page into
 * selection mode. Back and the home button leave edit mode before they close the screen. Bulk
 * start, stop and remove go through DownloadService after a confirmation dialog.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.callback.ResultCallback;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.fragment.DownloadListFragment;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.EventType;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.widget.DialogTips;
import com.nornenix.ebook.app.widget.popup.PopupMenu;
import com.nornenix.ebook.app.widget.popup.PopupMenuItem;
import com.gyf.barlibrary.ImmersionBar;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.ArrayList;
import java.util.List;

public class DownloadTxtListActivity extends BaseActivity implements View.OnClickListener {

    //Fragment 列表
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Static, so the titles are read from resources once, when the class is initialised. Their
     * order must match the fragments added in initFragments.
     */
    private static final String[] tabTitles = new String[]{ResourceUtils.getString(R.string.txt_download_task_all_txt),
            ResourceUtils.getString(R.string.txt_download_task_downloading_txt), ResourceUtils.getString(R.string.txt_download_task_finish_txt)};
    private Indicator indicator;
    private SViewPager viewPager;
    private com.shizhefei.view.indicator.IndicatorViewPager indicatorHelper;
    private DownloadListFragment allFragment;
    private DownloadListFragment downloadingFragment;
    private DownloadListFragment finishedFragment;
    private ImmersionBar immersionBar;
    //更多菜单View
    private View moreTagView;
    /**
     * True while the selection bar is shown. The home button and back press check it to decide
     * between leaving edit mode and finishing.
     */
    private boolean editMode;
    private LinearLayout editLayout;
    private Button selectAllButton;
    private Button deleteButton;
    /**
     * Built on first use in showMoreMenu and reused afterwards.
     */
    private PopupMenu moreMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_txt_list);
        initViews();
        initFragments();
    }
    private void initViews() {
        immersionBar = ImmersionBar.with(this);
        // The ImmersionBar instance is kept so onDestroy can release it.
        immersionBar.titleBar(R.id.activity_download_actionbar_layout).init();
        initTopBarOnlyTitle(R.id.activity_download_txt_actionbar, R.string.download_task_txt);
        moreTagView = findViewById(R.id.activity_txt_download_toolbar_more_tag);
        indicator = (Indicator) findViewById(R.id.activity_download_txt_indicator);
        // 设置滚动条样式
        ColorBar scrollBar = new ColorBar(getApplicationContext(), ResourceUtils.getColor(R.color.main_tab_txt_color), 5);
        scrollBar.setWidth(DensityUtils.dp2px(60.0F));
        indicator.setScrollBar(scrollBar);
        indicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(ResourceUtils.getColor(R.color.main_tab_txt_color), ResourceUtils.getColor(R.color.color_333333)).setSize(14.0F, 14.0F));
        viewPager = (SViewPager) findViewById(R.id.activity_download_txt_viewPager);
        // There are only three pages, so a limit of 3 keeps every page retained once created
        // rather than dropping off-screen ones.
        viewPager.setOffscreenPageLimit(3);
        // Paging is on by default and turned off only while edit mode is active.
        viewPager.setCanScroll(true);

        editLayout = (LinearLayout)findViewById(R.id.edit_select_layout);
        selectAllButton = (Button) findViewById(R.id.edit_select_all_bt);
        deleteButton = (Button) findViewById(R.id.edit_delete_bt);

        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }
    /**
     * 初始化fragment
     */
    private void initFragments(){
        // This order (all, downloading, finished) fixes positions 0, 1 and 2, which every switch
        // on getCurrentItem in this class relies on.
        allFragment = DownloadListFragment.newInstance("1");
        downloadingFragment = DownloadListFragment.newInstance("2");
        finishedFragment = DownloadListFragment.newInstance("3");

        // All three pages share one callback, so a change reported by any page reloads the others
        // too.
        allFragment.setResultCallback(refreshListener);
        downloadingFragment.setResultCallback(refreshListener);
        finishedFragment.setResultCallback(refreshListener);

        fragments.add(allFragment);
        fragments.add(downloadingFragment);
        fragments.add(finishedFragment);
        indicatorHelper= new com.shizhefei.view.indicator.IndicatorViewPager(indicator, viewPager);
        indicatorHelper.setAdapter(new com.nornenix.ebook.app.adapter.TextTabAdapter(getSupportFragmentManager(), tabTitles, fragments));
    }

    /**
     * This screen configures its own ImmersionBar in initViews and releases it in onDestroy.
     */
    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    protected void onEventCallback(EventMessage msg) {
        String action = msg.getType();
        // The event is routed through refreshListener with null, which takes the reload-all
        // branch.
        if (EventType.DOWNLOAD_LIST_REFRESH.equals(action)) {
            refreshListener.onResult(null);
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return R.menu.toolbar_menu_download_txt_file;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, so the item counts as handled even for ids not listed here.
        switch (item.getItemId()){
            case android.R.id.home:
                // While editing, the home arrow only leaves edit mode; a second press finishes the
                // activity.
                if (editMode){
                    setEditMode(false);
                }else{
                    finish();
                }
                break;
            case R.id.activity_toolbar_download_create_item:
                Intent createIntent = new Intent(this,CreateTxtDownloadActivity.class);
                AppNavigator.getInstance().startActivity(this,createIntent);
                break;
            case R.id.activity_toolbar_download_more_item:
                // moreTagView is the view the popup is anchored to.
                showMoreMenu(moreTagView);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The payload chooses the action. Only the exact string "onItemClick" means a row's selection
     * changed; anything else, null included, reloads all three lists.
     */
    private ResultCallback refreshListener = new ResultCallback() {
        @Override
        public void onResult(Object obj) {
            if ("onItemClick".equals(obj)){
                // Only the page on screen is asked for its count. For example, with 2 rows ticked
                // on the finished page (position 2), the button shows the main_delete_batch text
                // formatted with "2".
                int position = viewPager.getCurrentItem();
                switch (position){
                    case 0:
                        deleteButton.setText(ResourceUtils.getString(R.string.main_delete_batch,allFragment.getSelectedCount()+""));
                        break;
                    case 1:
                        deleteButton.setText(ResourceUtils.getString(R.string.main_delete_batch,downloadingFragment.getSelectedCount()+""));
                        break;
                    case 2:
                        deleteButton.setText(ResourceUtils.getString(R.string.main_delete_batch,finishedFragment.getSelectedCount()+""));
                        break;
                }
            }else{
                //刷新所有列表数据
                if (allFragment != null){
                    allFragment.refresh();
                }
                if (downloadingFragment != null){
                    downloadingFragment.refresh();
                }
                if (finishedFragment != null){
                    finishedFragment.refresh();
                }
            }
        }
    };

    /**
     * Entering and leaving mirror each other: bar visibility, paging lock and the current page's
     * selection mode. Leaving also resets the delete label to the plain text without a count.
     */
    private void setEditMode(boolean edit){
        editMode = edit;
        if (edit){
            editLayout.setVisibility(View.VISIBLE);
            // Paging is locked so the page in selection mode stays on screen while items are
            // picked.
            viewPager.setCanScroll(false);
            setCurrentFragmentChecked(true);
        }else{
            editLayout.setVisibility(View.GONE);
            viewPager.setCanScroll(true);
            setCurrentFragmentChecked(false);
            deleteButton.setText(ResourceUtils.getString(R.string.main_delete));
        }
    }

    /**
     * Only the fragment at the current position is switched. This relies on paging being locked
     * for as long as edit mode lasts.
     */
    private void setCurrentFragmentChecked(boolean checked){
        int position = viewPager.getCurrentItem();
        switch (position){
            case 0:
                allFragment.setEditMode(checked);
                break;
            case 1:
                downloadingFragment.setEditMode(checked);
                break;
            case 2:
                finishedFragment.setEditMode(checked);
                break;
        }
    }

    /**
     * The popup is built once; later calls just show it again against the given anchor.
     */
    private void showMoreMenu(View contentView) {
        if (moreMenu == null){
            moreMenu = new PopupMenu(this,createMoreMenuItems(),moreMenuListener,false,false);
            moreMenu.setWidth(DensityUtils.dp2px(100.0F));
            moreMenu.setOutsideTouchable(true);
            moreMenu.setGravity(5);
        }
        moreMenu.show(contentView);
    }

    private PopupMenu.OnItemSelectListener moreMenuListener = new PopupMenu.OnItemSelectListener() {
        @Override
        public void onDismiss() {

        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Positions follow createMoreMenuItems: 0 starts all, 1 stops all, 2 removes all, and
            // 3 (select to remove) enters edit mode without a dialog.
            if (position == 3){
                setEditMode(true);
            }else{
                // The confirmation text puts the chosen item's title into the
                // txt_download_task_select_txt format.
                String message = "";
                switch (position){
                    case 0:
                        message = ResourceUtils.getString(R.string.txt_download_task_select_txt,ResourceUtils.getString(R.string.txt_download_task_all_start_txt));
                        break;
                    case 1:
                        message = ResourceUtils.getString(R.string.txt_download_task_select_txt,ResourceUtils.getString(R.string.txt_download_task_all_stop_txt));
                        break;
                    case 2:
                        message = ResourceUtils.getString(R.string.txt_download_task_select_txt,ResourceUtils.getString(R.string.txt_download_task_all_remove_txt));
                        break;
                }
                // The action runs only when the dialog's OK is pressed. position is final so this
                // listener can capture it.
                showTipDialog(DownloadTxtListActivity.this,message, new DialogTips.OnOkListener() {
                    @Override
                    public void onOk() {
                        switch (position){
                            case 0:
                                DownloadService.startAll();
                                break;
                            case 1:
                                DownloadService.stopAll();
                                break;
                            case 2:
                                // Only removal reloads the lists immediately.
                                DownloadService.removeAll();
                                refreshListener.onResult(null);
                                break;
                        }
                    }
                },null,true);
            }
        }
    };

    /**
     * Item order here defines the positions handled in moreMenuListener, so reordering requires
     * updating both.
     */
    private List<PopupMenuItem> createMoreMenuItems() {
        List<PopupMenuItem> menuItems = new ArrayList<>();
        PopupMenuItem item = new PopupMenuItem();
        item.setTitle(ResourceUtils.getString(R.string.txt_download_task_all_start_txt));
        menuItems.add(item);

        PopupMenuItem item1 = new PopupMenuItem();
        item1.setTitle(ResourceUtils.getString(R.string.txt_download_task_all_stop_txt));
        menuItems.add(item1);

        PopupMenuItem item2 = new PopupMenuItem();
        item2.setTitle(ResourceUtils.getString(R.string.txt_download_task_all_remove_txt));
        menuItems.add(item2);

        PopupMenuItem item3 = new PopupMenuItem();
        item3.setTitle(ResourceUtils.getString(R.string.txt_download_task_select_remove_txt));
        menuItems.add(item3);

        return menuItems;
    }

    @Override
    public void onBackPressed() {
        // Mirrors the home button: it exits edit mode first and finishes only when not editing.
        if (editMode){
            setEditMode(false);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case R.id.edit_select_all_bt:
                // Select-all acts only on the page currently on screen.
                int position = viewPager.getCurrentItem();
                switch (position){
                    case 0:
                        allFragment.selectAll();
                        break;
                    case 1:
                        downloadingFragment.selectAll();
                        break;
                    case 2:
                        finishedFragment.selectAll();
                        break;
                }
                break;
            case R.id.edit_delete_bt:
                int currentPosition = viewPager.getCurrentItem();
                switch (currentPosition){
                    case 0:
                        // The boolean from deleteSelected decides whether edit mode ends; on false
                        // the bar stays up.
                        if (allFragment.deleteSelected()){
                            setEditMode(false);
                        }
                        break;
                    case 1:
                        if (downloadingFragment.deleteSelected()){
                            setEditMode(false);
                        }
                        break;
                    case 2:
                        if (finishedFragment.deleteSelected()){
                            setEditMode(false);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in initViews.
        if (immersionBar != null){
            immersionBar.destroy();
        }
    }
}
