/*
 * Renders each PayOther as the pay name, a full-width colon and the account in one text view,
 * underlining the account part and coloring it with color_3498DB.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.base.BaseViewHolder;
import com.nornenix.ebook.app.bean.PayOther;
import com.nornenix.ebook.app.utils.ResourceUtils;

public class PayOtherAdapter extends BaseRecyclerAdapter<PayOther> {

    public PayOtherAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutRes(int position) {
        return R.layout.item_reward_other_pay_layout;
    }

    @Override
    public void convertItem(BaseViewHolder viewHolder, int position, PayOther item) {
        String name = item.getPaycname() + "：" + item.getPaycaccount();
        // The span starts just after the first full-width colon and runs to the end: for
        // "Bank：12345" start is 4 + 1 = 5 and end is 10, covering "12345". If the name itself
        // holds that colon, the span begins after the name's colon instead.
        int start = name.indexOf("：");
        start = (start + 1);
        int end = name.length();
        SpannableString spannableString = new SpannableString(name);
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.color_3498DB)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.getTextView(R.id.item_other_pay_txt).setText(spannableString);
    }
}
