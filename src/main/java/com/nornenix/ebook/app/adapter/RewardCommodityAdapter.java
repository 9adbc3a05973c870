/*
 * Lists payable items with a title and a price, and marks at most one row as selected.
 */
package com.nornenix.ebook.app.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.PayCommodity;

/**
 * 支付商品适配器
 */
public class RewardCommodityAdapter extends BaseQuickAdapter<PayCommodity, BaseViewHolder> {
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    public RewardCommodityAdapter() {
        super(R.layout.item_reward_commodity_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayCommodity item) {
        convertItem(helper,item);
    }

    /**
     * Rebinds every row, so the old row loses its selected state and the new row gains it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    protected void convertItem(BaseViewHolder helper,PayCommodity data) {
        helper.setText(R.id.item_pay_commodity_title_txt, data.getWords());
        String price = data.getPrice();
        // An empty price falls back to priceshow, a space, and money; for example "¥" and "6" give
        // "¥ 6".
        helper.setText(R.id.item_pay_commodity_price_txt, !TextUtils.isEmpty(price)?price:data.getPriceshow()+" "+data.getMoney());
        // 选中状态
        if (selectedPosition >= 0 && helper.getLayoutPosition() == selectedPosition) {
            helper.itemView.setSelected(true);
        } else {
            helper.itemView.setSelected(false);
        }
    }
}
