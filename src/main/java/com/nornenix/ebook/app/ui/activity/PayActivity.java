/*
 * Sells in-app items and can also show other payment channels, driving a billing flow through a
 * DonateContract presenter. loadData fetches the item list on a TaskExecutor worker, fills a
 * two-column grid, preselects an item and asks the presenter to refresh status and restore
 * purchases by product id. The pay button leads to login or to createOrder; the order comes back
 * in showDonateOrder, is passed to pay, and the billing result returns through onActivityResult to
 * the presenter's IabHelper or verifyOrder. payPresenter is assigned only in setPresenter, so
 * every use depends on that callback having run. Two loading indicators are kept apart:
 * loadingLayout for the page fetch and progressDialog for presenter steps.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.PayOtherAdapter;
import com.nornenix.ebook.app.adapter.RewardCommodityAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.app.ApiUrls;
import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.display.AppConfig;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.bean.DonateOrder;
import com.nornenix.ebook.app.bean.PayCommodity;
import com.nornenix.ebook.app.bean.PayOther;
import com.nornenix.ebook.app.mvp.donate.DonateContract;
import com.nornenix.ebook.app.mvp.donate.DonatePresenterImpl;
import com.nornenix.ebook.app.net.manager.DownloadManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.pay.IabBroadcastReceiver;
import com.nornenix.ebook.app.pay.IabHelper;
import com.nornenix.ebook.app.pay.ProductDetail;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SafeClickListener;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 打赏
 */
public class PayActivity extends BaseActivity implements DonateContract.DonateView, IabBroadcastReceiver.BillingListener{

    private RecyclerView rewardTypeRecyclerView;
    /**
     * Kept as a field so updateSpanSize can install a span lookup once the item count is known.
     */
    private GridLayoutManager gridLayoutManager;
    private RewardCommodityAdapter rewardAdapter;

    // 正在处理的loading
    private ProgressDialog progressDialog;
    /**
     * Covers only the initial page fetch; it is shown by showLoading() and hidden by
     * hideLoading2(), while the dialog above belongs to the presenter's
     * showLoading(String)/hideLoading().
     */
    private LinearLayout loadingLayout;
    /**
     * Non-null only after showProgress has run, which is why releaseBilling checks it before
     * unregistering.
     */
    private IabBroadcastReceiver billingReceiver;
    private DonateContract.DonatePresenter payPresenter;

    private RecyclerView payOtherRecyclerView;
    private PayOtherAdapter payOtherAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_layout);
        initViews();
        loadData();
    }

    private void initViews() {
        initTopBarOnlyTitle(R.id.activity_reward_actionbar, R.string.activity_reward_title_txt);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        rewardTypeRecyclerView = (RecyclerView) findViewById(R.id.reward_type_recyclerview);
        // Two columns; when the item count is odd, updateSpanSize lets the last item span both.
        gridLayoutManager = new GridLayoutManager(this, 2);
        rewardTypeRecyclerView.setLayoutManager(gridLayoutManager);
        rewardTypeRecyclerView.setHasFixedSize(true);
        // Created here, but attached to the RecyclerView only when loadData has items to show.
        rewardAdapter = new RewardCommodityAdapter();
        rewardAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // A tap only changes the selection; no order is created until the pay button is
                // pressed.
                purchaseItem(position);
            }
        });

        // Both calls append to whatever text the layout already holds; type 1 routes clicks
        // through AppConfig, and type 2 routes them to WebViewActivity.
        appendClickableText((TextView) findViewById(R.id.pay_other_des_one_txt), AppConfig.getInstance().getPayOtherTips(), 1);
        appendClickableText((TextView) findViewById(R.id.pay_other_des_two_txt), ResourceUtils.getString(R.string.activity_pay_other_title_4), 2);

        payOtherRecyclerView = (RecyclerView) findViewById(R.id.pay_other_type_recyclerview);
        payOtherRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        payOtherRecyclerView.setHasFixedSize(true);
        payOtherAdapter = new PayOtherAdapter(this);
        payOtherAdapter.bindItemClick(new BaseRecyclerAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any failure, such as a missing item or clipboard service, is only printed, so a
                // failed copy shows no toast.
                try {
                    // 复制
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The account text of the tapped channel is put on the clipboard as plain
                    // text.
                    cm.setText(payOtherAdapter.getItem(position).getPaycaccount());
                    ToastUtils.show(R.string.reward_copy_success_txt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // payClickListener is an instance field initialised before onCreate runs, so it is
        // non-null here.
        findViewById(R.id.pay_bt).setOnClickListener(payClickListener);
    }

    /**
     * Turns the whole of url into one clickable span and appends it, so each call adds text rather
     * than replacing it. type 1 opens through AppConfig; any other type opens WebViewActivity.start
     * with the paid tips address.
     */
    private void appendClickableText(TextView textView, final String url, int type){
        SpannableString span = new SpannableString(url);
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtils.getColor(R.color.color_3498DB));// 设置前景色
                ds.setUnderlineText(true);// 自动添加下划线
            }

            @Override
            public void onClick(View widget) {
                if (type == 1){
                    AppConfig.getInstance().openLink(PayActivity.this, "","", url);
                }else{
                    WebViewActivity.start(PayActivity.this, url, ApiUrls.getPaydsTipsUrl());
                }
            }
        }, 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight colour of 0 is fully transparent, so tapping the link shows no selection
        // background.
        textView.setHighlightColor(0);
        textView.append(span);
        // Without LinkMovementMethod the ClickableSpan would never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadData() {
        // The new presenter is not stored here; payPresenter is filled in only if setPresenter is
        // called back with it.
        new DonatePresenterImpl(this);
        // Refers to the no-argument overload that shows the layout, not showLoading(String), which
        // opens the progress dialog.
        showLoading();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject dataObj = DownloadManager.fetchJson(ApiUrls.getRewardUrl(), true);
                if (dataObj != null && dataObj.optInt("status") == 1) {
                    JSONObject obj = dataObj.optJSONObject("data");
                    if (obj != null) {
                        JSONArray array = obj.optJSONArray("prolist");
                        if (array != null) {
                            final List<PayCommodity> commoditys = GsonDataHelper.formClassListToPayCommodity(getPackageName(), array);
                            if (commoditys != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The span lookup is set before the adapter and data, so
                                        // the first layout pass already uses it.
                                        updateSpanSize(commoditys.size());
                                        rewardTypeRecyclerView.setAdapter(rewardAdapter);
                                        rewardAdapter.setNewData(commoditys);
                                        // Preselects the second entry; with fewer items, whatever
                                        // getItem does is caught inside purchaseItem.
                                        purchaseItem(1);
                                    }
                                });

                                try {
                                    // Ids are collected in list order; showPurchases later pairs
                                    // returned products with items by the same index.
                                    ArrayList<String> prods = new ArrayList<>();
                                    for (PayCommodity rwd : commoditys){
                                        prods.add(rwd.getProid());
                                    }
                                    // Both calls are skipped when no presenter has been set yet.
                                    if (payPresenter != null) {
                                        payPresenter.refreshVip();
                                        payPresenter.restorePurchases(prods);
                                    }
                                } catch (Exception e) {e.printStackTrace();}
                            }
                        }
                        // Checked independently of the item list, so other channels can appear
                        // even when no items parsed.
                        if (obj.optInt("autods") != 0) {
                            // 其他方式支付
                            JSONArray otherArray = obj.optJSONArray("paychannels");
                            if (otherArray != null) {
                                final List<PayOther> otherPays = GsonDataHelper.formClassListPayOther(otherArray);
                                if (otherPays != null && otherPays.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.pay_type_other_layout).setVisibility(View.VISIBLE);
                                            // Items are added before the adapter is attached, so
                                            // the list renders complete on first layout.
                                            payOtherAdapter.addItems(otherPays);
                                            payOtherRecyclerView.setAdapter(payOtherAdapter);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                // Runs on every path, including a failed fetch, and hides only the page layout,
                // not the progress dialog.
                hideLoading2();
            }
        });
    }

    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    // 购买
    private SafeClickListener payClickListener = new SafeClickListener() {
        @Override
        protected void onSafeClick(View v) {
            // Only pay_bt is handled; any other view id does nothing.
            switch (v.getId()) {
                case R.id.pay_bt: {
                    // When not logged in, the user is sent to LoginActivity and no order is
                    // attempted.
                    if (!UserManager.getInstance().isLogin()) {
                        final Intent intent = new Intent(PayActivity.this, LoginActivity.class);
                        AppNavigator.getInstance().startActivity(PayActivity.this, intent);
                    } else {
                        // With no items loaded, the press is ignored; otherwise the created order
                        // returns through showDonateOrder.
                        if (rewardAdapter.getItemCount() != 0) {
                            payPresenter.createOrder();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    // 购买东西
    private void purchaseItem(int position) {
        try {
            if (rewardAdapter != null) {
                // A null item leaves both the highlighted position and the presenter's commodity
                // unchanged.
                PayCommodity rd = rewardAdapter.getItem(position);
                if (rd != null) {
                    // The highlighted position and the presenter's commodity are updated together,
                    // so the order matches what is shown.
                    rewardAdapter.setSelectedPosition(position);
                    payPresenter.setCommodity(rd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 更新span */
    private void updateSpanSize(final int childSize) {
        // Example: with 5 items, positions 0–3 take one span each and position 4 takes both; with
        // an even count the default of one span per item stays.
        if (childSize % 2 != 0) {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == childSize -1 ? 2 : 1;
                }
            });
        }
    }

    @Override
    protected void onEventCallback(EventMessage message) {

    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    @Override
    public void onBillingReady() {
        // Prices come back later through showPurchases.
        payPresenter.queryInventory();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showSuccess(final String messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success opens a dialog that offers to buy again.
                showVipAgainDialog(messages);
            }
        });
    }

    @Override
    public void showDonateOrder(DonateOrder order) {
        if (order != null) {
            // A non-null order goes straight to payment; a null one shows an error dialog and
            // dismisses the progress dialog.
            payPresenter.pay(order.getOrderId());
        } else {
            showToast(R.string.google_pay_create_order_error);
            hideLoading();
        }
    }

    @Override
    public void showPurchases(List<ProductDetail> products) {
        if (products != null) {
            // Products are matched to items by position, so a product at index i sets the price of
            // item i; null entries leave that price unchanged.
            for (int i = 0; i < products.size(); i++) {
                ProductDetail p = products.get(i);
                if (null != p && rewardAdapter != null) {
                    PayCommodity rd = rewardAdapter.getItem(i);
                    rd.setPrice(p.getPrice());
                }
            }
            if (rewardAdapter != null) {
                rewardAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showProgress() {
        // Each call creates and registers a new receiver for the purchases-updated broadcast;
        // releaseBilling unregisters the latest one.
        billingReceiver = new IabBroadcastReceiver(this);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(billingReceiver, broadcastFilter);
    }

    @Override
    public void releaseBilling() {
        if (null != billingReceiver) {
            // The receiver is unregistered before the presenter is destroyed.
            unregisterReceiver(billingReceiver);
        }
        payPresenter.destroy();
    }

    @Override
    public synchronized void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created lazily once and reused; later calls only change the message and show
                    // it again.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PayActivity.this);
                        progressDialog.setCanceledOnTouchOutside(false);
                    }
                    progressDialog.setMessage(message);
                    progressDialog.show();
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    @Override
    public synchronized void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    @Override
    public void showToast(int resId) {
        // Despite its name, this shows a DialogTips dialog through showError rather than a toast.
        showError(ResourceUtils.getString(resId));
    }

    @Override
    public void showError(final String messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogTips tip = new DialogTips(PayActivity.this);
                    tip.setMessageText(messages);
                    tip.setCanceledOnTouchOutside(false);
                    tip.setCancelable(true);
                    tip.show();
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    private void showVipAgainDialog(final String messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogTips tip = new DialogTips(PayActivity.this);
                    tip.setMessageText(messages);
                    tip.setOkButton(getString(R.string.app_vip_again_confirm), new DialogTips.OnOkListener() {
                        @Override
                        public void onOk() {
                            // Buying again creates a new order for the commodity currently held by
                            // the presenter.
                            payPresenter.createOrder();
                        }
                    });
                    // The cancel button has no listener and only closes the dialog.
                    tip.setCancelButton(getString(R.string.main_confirm), null);
                    tip.setCanceledOnTouchOutside(false);
                    tip.setCancelable(true);
                    tip.show();
                } catch (Exception e) {e.printStackTrace();}
            }
        });
    }

    @Override
    public void setPresenter(DonateContract.DonatePresenter presenter) {
        this.payPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 10001 are routed to billing; other codes stop after the
        // superclass call.
        if (requestCode == 10001) {
            IabHelper iabHelper = payPresenter.getPayHelper();
            if (iabHelper == null) {
                return;
            }
            // When the helper does not consume the result, the purchase data and signature extras
            // are read and passed to verifyOrder.
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
                // 用这两个字段去拿用户购买的数据。
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                payPresenter.verifyOrder(purchaseData, dataSignature);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is closed after the superclass teardown.
        payPresenter.onClose();
    }
}
