/*
 * Shows saved website entries under two title rows, both inflated from the shared clear-title
 * layout with their own labels, plus entry rows and a more row. Entry rows pick their icon from
 * the item type, and every clickable part is reported through the adapter's child-click listener,
 * so the host acts on it.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class TxtDownloadCollectAdapter extends BaseMultiItemQuickAdapter<TxtCollect, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, TxtCollect item) {
        bindItem(helper, item);
    }

    public TxtDownloadCollectAdapter(Context context) {
        super(null);
        // mContext is set here because the title views below are inflated with it before any row
        // is bound.
        this.mContext = context;
        View collectTitleView = View.inflate(mContext, R.layout.include_clear_title_item_layout, null);
        TextView collectTxt = collectTitleView.findViewById(R.id.include_item_clear_title_txt);
        collectTxt.setText(ResourceUtils.getString(R.string.txt_download_collect_txt));
        addItemType(1, collectTitleView);
        addItemType(2, R.layout.item_txt_download_history_layout);
        addItemType(3, R.layout.item_more_view);
        View historyTitleView = View.inflate(mContext, R.layout.include_clear_title_item_layout, null);
        TextView historyTxt = historyTitleView.findViewById(R.id.include_item_clear_title_txt);
        historyTxt.setText(ResourceUtils.getString(R.string.txt_download_look_history_txt));
        addItemType(4, historyTitleView);
    }

    protected void bindItem(BaseViewHolder helper, TxtCollect item) {
        switch (helper.getItemViewType()) {
            // Both title rows register the same clear button id, so the click handler must tell
            // them apart by position or item rather than by view id.
            case 1:
                helper.addOnClickListener(R.id.include_item_clear_bt);
                break;
            case 2:
                ImageView logoImage = helper.getView(R.id.item_txt_download_history_image);
                // Items typed "SP_WEBVIEW_WEBSITE_COLLECT_KEY" get the collected icon; any other
                // type, including null, gets the history link icon.
                if ("SP_WEBVIEW_WEBSITE_COLLECT_KEY".equals(item.getType())) {
                    logoImage.setImageResource(R.drawable.txtdl_sced);
                } else {
                    logoImage.setImageResource(R.drawable.txtdl_hislink);
                }
                helper.setText(R.id.item_txt_download_history_title_txt, item.getTitle());
                helper.setText(R.id.item_txt_download_history_url_txt, item.getUrl());
                helper.addOnClickListener(R.id.item_txt_download_history_layout);
                helper.addOnClickListener(R.id.item_txt_download_history_delete);
                break;
            case 4:
                helper.addOnClickListener(R.id.include_item_clear_bt);
                break;
            case 3:
                helper.addOnClickListener(R.id.item_more_bt);
                break;
            default:
                break;
        }
    }
}
