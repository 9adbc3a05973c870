/*
 * Lists reading history entries as simple book rows, plus one native ad row of type 2 that
 * AdListNativeItemView builds in the constructor from the same list layout, with its score hidden.
 * Only type 1 rows are bound here; the ad view fills itself, and its lifecycle is forwarded
 * through resumeAd, pauseAd and destroyAd.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.AdListNativeItemView;
import com.nornenix.ebook.app.app.ImageLoaderHelper;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.widget.BookImageView;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MyFootprintAdapter extends BaseMultiItemQuickAdapter<Footprint, BaseViewHolder> {

    private AdListNativeItemView nativeItemView;

    @Override
    protected void convert(BaseViewHolder helper, Footprint item) {
        bindItem(helper, item);
    }

    public MyFootprintAdapter(Context context) {
        super(null);
        addItemType(1, R.layout.item_simple_book_list_view);
        View itemView = View.inflate(context, R.layout.item_simple_book_list_view, null);
        nativeItemView = new AdListNativeItemView(context, AdConfig.getInstance().getFootprint(), itemView);
        nativeItemView.setShowScore(false);
        addItemType(2, nativeItemView);
    }

    protected void bindItem(BaseViewHolder helper, Footprint data) {
        switch (helper.getItemViewType()) {
            case 1:
                BookImageView bookImageView = helper.getView(R.id.item_simple_book_image);
                ImageLoaderHelper.displayImage(data.getIcon(), bookImageView);
                helper.setText(R.id.item_simple_book_name_txt, data.getName());
                // Category and author share one text view, e.g. "Novel  |  Author"; a null value
                // appears as "null" through string concatenation.
                helper.setText(R.id.item_simple_book_type_txt,data.getCategory()+"  |  "+data.getAuthor());
                helper.setText(R.id.item_simple_book_simple_info_txt, data.getContent());
                break;
            default:
                break;
        }
    }

    /**
     * Each lifecycle method forwards to the ad view created in the constructor.
     */
    public void resumeAd() {
        if (nativeItemView != null) {
            nativeItemView.resume();
        }
    }

    public void pauseAd() {
        if (nativeItemView != null) {
            nativeItemView.pause();
        }
    }

    public void destroyAd() {
        if (nativeItemView != null) {
            nativeItemView.destroy();
        }
    }
}
