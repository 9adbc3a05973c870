/*
 * Binds each Classify category to one row of the category layout: an icon found by a resource name
 * built from the category id, plus the category name and its book count. convert passes every row
 * to bindItem. The icon step and the text step sit in separate try blocks, so a failure while
 * loading the icon still lets the name and count be filled in.
 */
package com.nornenix.ebook.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.utils.ResourceUtils;

public class BookCategoryAdapter extends BaseQuickAdapter<Classify, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, Classify item) {
        bindItem(helper,item);
    }

    public BookCategoryAdapter() {
        super(R.layout.item_book_category_layout);
    }

    protected void bindItem(BaseViewHolder helper, Classify classify) {
        try {
            int iconResId = ResourceUtils.getResourceId("category_" + classify.getId());
            // A zero id is skipped and the view keeps whatever image it already shows. For
            // example, id 7 looks up "category_7".
            if(iconResId != 0){
                helper.setImageResource(R.id.item_book_classify_icon_image, iconResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            helper.setText(R.id.item_book_classify_name_txt, classify.getName());
            helper.setText(R.id.item_book_classify_count_txt,String.valueOf(classify.getCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
