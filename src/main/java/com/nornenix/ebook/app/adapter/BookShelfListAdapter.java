/*
 * Shows collected books either as a thin list or as a thick grid, chosen by listLayout. Each shape
 * has a type-1 ad slot backed by a single pre-inflated view, plus type-2 book rows inflated per
 * holder from layoutRes. In list mode the slot exists only when enableHeader is set, and a
 * BookShelfAd fills it. In grid mode a ShelfAdController is created lazily the first time the slot
 * is bound. In edit mode each row shows a selection mark taken from selectedBooks, and
 * toggleSelection and toggleSelectAll change that map and return the new count. The ad methods
 * pass lifecycle calls on to whichever helpers exist.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.BookShelfAd;
import com.nornenix.ebook.app.ad.ShelfAdController;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.book.UserSettings;
import com.nornenix.ebook.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架书籍展示界面适配器
 */
public class BookShelfListAdapter extends BaseMultiItemQuickAdapter<CollectBook, BaseViewHolder> {
    private int                   layoutRes;
    private boolean               editMode;
    private boolean               listLayout;
    /**
     * Holds the selected books keyed by collect id, in the order they were chosen. Selecting the
     * same id twice keeps a single entry.
     */
    private LinkedHashMap<String, CollectBook> selectedBooks = new LinkedHashMap<>();
    /**
     * Selection size recorded by the last select-all. It starts at -1, so the first
     * toggleSelectAll always selects rather than clears.
     */
    private int lastSelectedCount = -1;

    private Context               context;

    private BookShelfAd           adHeaderHelper;
    private ShelfAdController     adFooterHelper;

    private View                  footerView;
    private View                  adHeaderView;

    public BookShelfListAdapter(final Context context, List<CollectBook> data,boolean listLayout,int layoutRes,boolean enableHeader,boolean headerTryOffset) {
        super(data);
        this.context    = context;
        this.listLayout = listLayout;
        this.layoutRes  = layoutRes;
        if(listLayout){
            // 标记是薄书架布局,通过UI模式区分
            if(enableHeader){
                // With headerTryOffset the slot uses the same layout as the book rows. Otherwise
                // shelf mode 0 picks the normal no-ad layout and any other mode picks the small
                // one.
                if(headerTryOffset){
                    adHeaderView = View.inflate(context, layoutRes, null);
                }else{
                    if(UserSettings.getInstance().getShelfMode()==0){
                        adHeaderView = View.inflate(context, R.layout.item_book_shlef_list_noad, null);
                    }else{
                        adHeaderView = View.inflate(context, R.layout.item_book_shlef_list_small_noad, null);
                    }
                }
                // Every candidate layout must contain a LinearLayout with this id, because the ad
                // helper is initialised with it.
                LinearLayout headerLayout = (LinearLayout)adHeaderView.findViewById(R.id.item_shelf_list_layout);
                adHeaderHelper = new BookShelfAd();
                adHeaderHelper.init(context,headerLayout);
                // When enableHeader is false in list mode, no type-1 layout is registered at all.
                addItemType(1, adHeaderView);
            }
        }else{
            // 标记是全网格布局
            adFooterHelper=null;
            // The grid ad slot is inflated from the same layout as the book cells, so both share
            // the same child ids.
            footerView = View.inflate(context, this.layoutRes, null);
            addItemType(1, footerView);
        }
        // Registered by layout id, so every book holder inflates its own copy.
        addItemType(2, this.layoutRes);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectBook item) {
        convertItem(helper,item);
    }

    protected void convertItem(BaseViewHolder helper,CollectBook data) {
        switch (helper.getItemViewType()){
            case 2:
                // Only list rows report clicks and long clicks on the row layout and on the delete
                // button; grid cells add no child listeners here.
                if(listLayout) {
                    //加载薄书架item
                    bindListItem(helper, data);
                    helper.addOnClickListener(R.id.item_shelf_list_layout);
                    helper.addOnLongClickListener(R.id.item_shelf_list_layout);
                    helper.addOnClickListener(R.id.item_book_shelf_delete);
                }else{
                    //加载厚书架item
                    bindGridItem(helper, data);
                }
                break;
            case 1:
                if(listLayout){
                    //薄书架
                    if(data.isNew()) {
                        helper.addOnClickListener(R.id.item_book_shelf_delete);
                        ImageView imgView = (ImageView) adHeaderView.findViewById(R.id.item_book_shelf_edit_image);
                        if (imgView != null) {
                            if (editMode) {
                                imgView.setSelected(selectedBooks.containsKey(data.getCollectId()));
                                imgView.setVisibility(View.VISIBLE);
                            } else {
                                imgView.setVisibility(View.GONE);
                            }
                        }
                        if(adHeaderHelper!=null){
                            // The header ad helper is kept in step with the current edit mode.
                            adHeaderHelper.setVip(editMode);
                        }
                    }
                }else{
                    //厚书架顶部广告
                    if(adFooterHelper==null) {
                        adFooterHelper = new ShelfAdController();
                        // The grid slot uses the getCover setting with the flag set to true,
                        // unlike the grid adapter's getCoverLast.
                        adFooterHelper.startRotationWithFlag(context,footerView, AdConfig.getInstance().getCover(),true);
                    }
                    if(data.isNew()) {
                        ImageView imgView = (ImageView) helper.getView(R.id.item_book_shelf_edit_image);
                        if (imgView != null) {
                            if (editMode) {
                                imgView.setSelected(selectedBooks.containsKey(data.getCollectId()));
                                imgView.setVisibility(View.VISIBLE);
                            } else {
                                imgView.setVisibility(View.GONE);
                            }
                        }
                        if(adFooterHelper!=null){
                            adFooterHelper.setEditMode(editMode);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Binds one thin-shelf row: the selection mark in edit mode, the cover or local-book
     * placeholder, the chapter line, the update time, and the new and pinned flags.
     */
    private void bindListItem(BaseViewHolder helper,CollectBook data){
        try {
            String collectId = data.getCollectId();
            helper.setText(R.id.item_book_shlef_grid_name, data.getName());
            ImageView imgView = (ImageView) helper.getView(R.id.item_book_shelf_edit_image);
            if (editMode) {
                imgView.setSelected(selectedBooks.containsKey(collectId));
                imgView.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.GONE);
            }

            TextView booKNameView = (TextView)helper.getView(R.id.item_book_name_txt);
            ImageView bookImgView = (ImageView)helper.getView(R.id.item_book_shlef_grid_head);
            // The cover view is tagged with the book's collect id.
            bookImgView.setTag(collectId);
            // Local books get the default import drawable, a visible name and the import caption.
            // Others load the cover image, hide the name, and show the newest-chapter hint
            // followed by the last chapter name.
            if(data.isLocalBook(data.getFileType())){
                //本地书籍
                bookImgView.setImageResource(R.drawable.import_book_deafault);
                booKNameView.setText(data.getName());
                booKNameView.setVisibility(View.VISIBLE);
                helper.setText(R.id.item_book_shelf_new_capter_txt,AdapterConstants.IMPORT_BOOK_TITLE_TXT);
            }else{
                //显示封面
                ImageLoaderHelper.displayImage(data.getIcon(), bookImgView);
                booKNameView.setVisibility(View.GONE);
                helper.setText(R.id.item_book_shelf_new_capter_txt, AdapterConstants.NEWEST_HINT_TXT + data.getLastCapterName());
            }

            //是否更新时间
            helper.setText(R.id.item_book_shelf_new_capter_time_txt, data.getLastUpdateTime());
            //是否显示最新标记
            helper.getView(R.id.item_book_shelf_new_flag_view).setVisibility(data.isNew()?View.VISIBLE:View.GONE);
            //是否显示置顶标记
            helper.getView(R.id.item_book_shelf_stick_view).setVisibility(TextUtils.isEmpty(data.getStickTime())?View.GONE:View.VISIBLE);

        } catch (Exception e) {
            // Any binding failure is printed, and the row keeps whatever state was set before it.
            e.printStackTrace();
        }
    }

    /**
     * Binds one thick-shelf cell. Every visibility change is made only after checking the current
     * value.
     */
    private void bindGridItem(BaseViewHolder helper,CollectBook data){
        try {
            //加载厚书架items
            helper.setText(R.id.item_book_shlef_grid_name, data.getName());
            ImageView imgView = (ImageView) helper.getView(R.id.item_book_shelf_edit_image);
            if (editMode) {
                imgView.setSelected(selectedBooks.containsKey(data.getCollectId()));
                if(imgView.getVisibility()!=View.VISIBLE){
                    imgView.setVisibility(View.VISIBLE);
                }
            } else {
                if(imgView.getVisibility()!=View.GONE){
                    imgView.setVisibility(View.GONE);
                }
            }

            TextView booKNameView = (TextView)helper.getView(R.id.item_book_name_txt);
            ImageView bookImgView = (ImageView)helper.getView(R.id.item_book_shlef_grid_head);
            // Here a local book is recognised by file type 1, while bindListItem asks isLocalBook
            // instead.
            if(data.getFileType()==1){
                bookImgView.setTag(String.valueOf(data.getCollectId()));
                //本地书籍
                bookImgView.setImageResource(R.drawable.import_book_deafault);
                booKNameView.setText(data.getName());
                if(booKNameView.getVisibility()!=View.VISIBLE){
                    booKNameView.setVisibility(View.VISIBLE);
                }
            }else{
                //显示封面
                ImageLoaderHelper.displayImage(data.getIcon(), bookImgView);
                if(booKNameView.getVisibility()!=View.GONE){
                    booKNameView.setVisibility(View.GONE);
                }
            }


            if(listLayout){
                if(data.isLocalBook(data.getFileType())){
                    //是本地书籍
                    helper.setText(R.id.item_book_shelf_new_capter_txt, ResourceUtils.getString(R.string.main_edit_local_book_txt));
                }else{
                    helper.setText(R.id.item_book_shelf_new_capter_txt, AdapterConstants.NEWEST_HINT_TXT + data.getLastCapterName());
                }
                //是否显示更新时间
                helper.setText(R.id.item_book_shelf_new_capter_time_txt,
                        data.getLastUpdateTime());
            }

            ImageView newImgView = (ImageView)helper.getView(R.id.item_book_shelf_new_flag_view);
            ImageView stickImgView = (ImageView)helper.getView(R.id.item_book_shelf_stick_view);
            if(data.isNew()){
                //是否显示最新标记
                if(newImgView.getVisibility()!=View.VISIBLE) {
                    newImgView.setVisibility(View.VISIBLE);
                }
            }else{
                if(newImgView.getVisibility()!=View.GONE){
                    newImgView.setVisibility(View.GONE);
                }
            }
            //是否显示置顶标记
            if(TextUtils.isEmpty(data.getStickTime())){
                if(stickImgView.getVisibility()!=View.GONE) {
                    stickImgView.setVisibility(View.GONE);
                }
            }else{
                if(stickImgView.getVisibility()!=View.VISIBLE){
                    stickImgView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list in selection order, so changing it does not change the selection.
     */
    public List<CollectBook> getSelectedBooks(){
        List<CollectBook> list = new ArrayList<>();
        Iterator<Map.Entry<String, CollectBook>> it = selectedBooks.entrySet().iterator();
        while (it.hasNext()){
            list.add(it.next().getValue());
        }
        return list;
    }

    /**
     * Does not notify the list, so the marks on screen change only at the next bind.
     */
    public void clearSelection() {
        selectedBooks.clear();
    }

    /**
     * Each switch in or out of edit mode drops the selection and rebinds every row.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Alternates between select-all and clear. Books are always included; the ad slot is included
     * only when it is flagged new. Example: four books and a slot that is not new gives 4
     * selected, with lastSelectedCount set to 4. A second call sees 4 == 4, clears, and returns 0.
     * If the user unticks one in between, the size is 3, so the call selects all 4 again.
     */
    public int toggleSelectAll() {
        try {
            if(selectedBooks.size()==lastSelectedCount){
                selectedBooks.clear();
            }else{
                for (CollectBook item : getData()) {
                    if(item.getItemType()!=1||item.isNew()) {
                        selectedBooks.put(item.getCollectId(), item);
                    }
                }
                lastSelectedCount = selectedBooks.size();
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedBooks.size();
    }

    /**
     * Flips one book in or out of the selection and returns the new count. The position is a data
     * index, so the header count is added to reach the adapter position to refresh. A failure is
     * printed, and the count is returned unchanged.
     */
    public int toggleSelection(int position) {
        try {
            String collectId = getCollectIdAt(position);
            if(selectedBooks.containsKey(collectId)){
                selectedBooks.remove(collectId);
            }else{
                selectedBooks.put(collectId,getItem(position));
            }
            notifyItemChanged(getHeaderLayoutCount()+position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedBooks.size();
    }

    private String getCollectIdAt(int position) {
        return getItem(position).getCollectId();
    }

    /**
     * Pauses and resumes only the helpers that exist; in grid mode the footer controller appears
     * only after the slot's first bind.
     */
    public void pauseAds(){
        if (adHeaderHelper != null) {
            adHeaderHelper.pause();
        }
        if (adFooterHelper != null) {
            adFooterHelper.pauseRotation();
        }
    }

    public void resumeAds(){
        if (adHeaderHelper != null) {
            adHeaderHelper.resume();
        }
        if (adFooterHelper != null) {
            adFooterHelper.resumeRotation();
        }
    }

    /**
     * Stops both ad helpers but leaves the fields set.
     */
    public void destroyAds(){
        destroyHeaderAd();
        destroyFooterAd();
    }

    public void destroyHeaderAd(){
        if (adHeaderHelper != null) {
            adHeaderHelper.destroy();
        }
    }

    public void destroyFooterAd(){
        if (adFooterHelper != null) {
            adFooterHelper.stopRotation();
        }
    }
}
