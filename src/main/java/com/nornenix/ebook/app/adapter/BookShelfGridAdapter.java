/*
 * Shows Book items in a shelf grid with two view types. Type 1 rows inflate the grid cell layout
 * themselves and show a name and a cover. Type 2 rows all use one view inflated up front and
 * handed to a ShelfAdController, which starts rotating ad content in it while the adapter is being
 * built. The dimmed flag is fixed at construction and picks the name colour for both types.
 * pauseAds, resumeAds and destroyAds pass lifecycle calls on to that single controller.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.ShelfAdController;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * 书架书籍展示界面适配器
 */
public class BookShelfGridAdapter extends BaseMultiItemQuickAdapter<Book, BaseViewHolder> {
    /**
     * Set once in the constructor and not reassigned afterwards, so the null checks below never
     * skip in practice.
     */
    private ShelfAdController adHelper;

    private int  normalTextColor;
    private int  dimTextColor;
    private boolean dimmed;

    public BookShelfGridAdapter(Context context,boolean dimmed) {
        // Starts with no data, so the base adapter holds an empty list until items are supplied
        // through it.
        super(null);
        this.dimmed = dimmed;

        normalTextColor = Color.parseColor("#333333");
        dimTextColor    = Color.parseColor("#999999");

        addItemType(1, R.layout.include_book_shelf_grid);

        // Type 2 is registered with this one inflated view instead of a layout id, so the
        // controller drives the exact view instance the grid displays.
        View view = View.inflate(context, R.layout.include_book_shelf_grid, null);
        adHelper = new ShelfAdController();
        addItemType(2, view);
        // Rotation begins at once, before any item is bound, using the getCoverLast ad setting.
        adHelper.startRotation(context,view, AdConfig.getInstance().getCoverLast());
    }

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        convertItem(helper,item);
    }

    protected void convertItem(BaseViewHolder helper,Book data) {
        // The view type comes from the Book's item type, as the multi-item base adapter requires.
        switch (helper.getItemViewType()){
            case 1:
                // A failure while binding is printed, and the cell stays partly bound rather than
                // crashing the grid.
                try {
                    TextView nameTxt = (TextView)helper.getView(R.id.item_book_shlef_grid_name);
                    if(nameTxt!=null) {
                        nameTxt.setText(data.getName());
                        if(dimmed){
                            nameTxt.setTextColor(dimTextColor);
                        }else{
                            nameTxt.setTextColor(normalTextColor);
                        }

                    }
                    final BookImageView imgView = (BookImageView)helper.getView(R.id.item_book_shlef_grid_head);
                    ImageLoaderHelper.displayImage(data.getImg(), imgView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // For the ad cell only the name colour is set here; nothing else in the view is
                // touched.
                TextView nameTxt = (TextView)helper.getView(R.id.item_book_shlef_grid_name);
                if(nameTxt!=null){
                    if(dimmed){
                        nameTxt.setTextColor(dimTextColor);
                    }else{
                        nameTxt.setTextColor(normalTextColor);
                    }
                }
                break;
        }
    }

    /**
     * Each lifecycle method passes straight through to the single ad controller.
     */
    public void resumeAds(){
        if(adHelper!=null) {
            adHelper.resumeRotation();
        }
    }

    public void pauseAds(){
        if(adHelper!=null) {
            adHelper.pauseRotation();
        }
    }

    public void destroyAds(){
        if(adHelper!=null) {
            adHelper.stopRotation();
        }
    }
}
