/*
 * Runs the Google Play donation flow between the view, DonateModelImpl and an IabHelper. pay and
 * startPurchase lazily build the helper with the model's public key and set it up. They then query
 * the inventory and either resume an owned purchase or launch a new one, recording each launch as
 * a PayOrder row through LitePal. Purchases are checked with the server, VIP data is refreshed off
 * the main thread, and verified purchases are consumed, which also deletes their PayOrder rows.
 * setCommodity must come before pay, since the product ID and payload come from the commodity.
 */
package com.nornenix.ebook.app.mvp.donate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.PayCommodity;
import com.nornenix.ebook.app.bean.PayOrder;
import com.nornenix.ebook.app.display.ShareHelper;
import com.nornenix.ebook.app.display.UserManager;
import com.nornenix.ebook.app.pay.IabHelper;
import com.nornenix.ebook.app.pay.Inventory;
import com.nornenix.ebook.app.pay.ProductDetail;
import com.nornenix.ebook.app.pay.PayResult;
import com.nornenix.ebook.app.pay.Purchase;
import com.nornenix.ebook.app.pay.SignatureVerifier;
import com.nornenix.ebook.app.ui.activity.PayActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.SpUtils;
import com.nornenix.ebook.app.utils.toast.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class DonatePresenterImpl implements DonateContract.DonatePresenter {
    private DonateContract.DonateModel model;
    private DonateContract.DonateView view;
    /**
     * Created lazily by whichever of pay, startPurchase or restorePurchases runs first, and reset
     * to null by destroy; the billing callbacks test it so they do nothing after that.
     */
    private IabHelper payHelper;
    /**
     * Server order ID remembered by pay and written into the developer payload of the next
     * purchase launch.
     */
    private String orderId;
    private PayCommodity commodity;

    public DonatePresenterImpl() {
        // Leaves view null; startPurchase receives its Activity as an argument, and its dialog
        // path reads that argument rather than view.
        model = new DonateModelImpl(null);
    }

    public DonatePresenterImpl(DonateContract.DonateView view) {
        this.view = view;
        // Registers itself with the view, then gives the model the same view, so both report to
        // one screen.
        this.view.setPresenter(this);
        this.model = new DonateModelImpl(this.view);
    }

    @Override
    public IabHelper getPayHelper() {
        return payHelper;
    }

    @Override
    public void setCommodity(PayCommodity commodity) {
        this.commodity = commodity;
    }

    @Override
    public void startPurchase(final Activity activity) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                model.refreshVip();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                checkPendingOrders(activity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resumes purchases left unconsumed by matching the payOrderId of every stored PayOrder
     * against the owned purchases in the inventory. With no inventory or no stored rows it offers
     * the donate dialog; if rows exist but none match, nothing is shown. Matched purchases are
     * verified one by one with the server, and VIP is refreshed once. If at least one purchase
     * verified, every matched purchase is consumed.
     */
    private void checkPendingOrders(final Activity activity) {
        if (payHelper == null) {
            payHelper = new IabHelper(activity, getPublicKey());
        }
        payHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(PayResult result) {
                if (result != null && result.isSuccess()) {
                    if (payHelper != null) {
                        try {
                            payHelper.queryInventoryAsync(new IabHelper.QueryInventoryListener() {
                                @Override
                                public void onQueryInventoryFinished(PayResult result, Inventory inventory) {
                                    List<PayOrder> orders = DataSupport.findAll(PayOrder.class);
                                    if (inventory == null || orders == null || orders.size() <= 0) {
                                        showDonateDialog(activity);
                                    } else {
                                        final List<Purchase> list = new ArrayList<>();
                                        // For example, two stored rows of which only one is owned
                                        // in the inventory give a list of one purchase.
                                        for (PayOrder order : orders) {
                                            Purchase purchase = inventory.getPurchase(order.getPayOrderId());
                                            if (purchase != null) {
                                                list.add(purchase);
                                            }
                                        }
                                        if (list.size() > 0) {
                                            new AsyncTask<Void, Void, List<Purchase>>() {
                                                @Override
                                                protected List<Purchase> doInBackground(Void... voids) {
                                                    List<Purchase> verifyList = new ArrayList<>();
                                                    for (Purchase purchase : list) {
                                                        String orderData = purchase.getOriginalJson();
                                                        String signature = purchase.getSignature();
                                                        DonateContract.VerifyResult verifyResult = model.verify(orderData, signature);
                                                        if (verifyResult == DonateContract.VerifyResult.success) {
                                                            verifyList.add(purchase);
                                                        }
                                                    }
                                                    model.refreshVip();
                                                    return verifyList;
                                                }

                                                @Override
                                                protected void onPostExecute(List<Purchase> purchases) {
                                                    super.onPostExecute(purchases);
                                                    if (purchases != null && purchases.size() > 0) {
                                                        for (Purchase purchase : list) {
                                                            consumePurchase(purchase);
                                                        }
                                                    }
                                                }
                                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }
                                }
                            });
                        } catch (IabHelper.PayException e) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public void refreshVip() {
        // Reaches the network only when no key is cached, and does so on the caller's thread
        // because model.refreshVip blocks.
        if (TextUtils.isEmpty(getPublicKey())) {
            model.refreshVip();
        }
    }

    @Override
    public void restorePurchases(final ArrayList productIds) {
        if (payHelper == null) {
            payHelper = new IabHelper(view.getActivity(), getPublicKey());
        }
        payHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(PayResult result) {
                if (result != null && result.isSuccess()) {
                    if (payHelper != null) {
                        try {
                            new AsyncTask<Void, Void, List<ProductDetail>>() {
                                @Override
                                protected List<ProductDetail> doInBackground(Void... voids) {
                                    return payHelper.getProductDetails(productIds);
                                }

                                @Override
                                protected void onPostExecute(List<ProductDetail> productDetails) {
                                    super.onPostExecute(productDetails);
                                    if (productDetails != null && productDetails.size() > 0 && view != null) {
                                        view.showPurchases(productDetails);
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void pay(String orderId) {
        this.orderId = orderId;
        if (payHelper == null) {
            payHelper = new IabHelper(view.getActivity(), getPublicKey());
        }
        if (view != null) {
            view.showLoading(getString(R.string.google_pay_create_order));
        }
        if (payHelper.isSetupDone()) {
            try {
                payHelper.queryInventoryAsync(purchaseListener);
            } catch (IabHelper.PayException e) {
                launchPurchaseFlow();
            }
        } else {
            payHelper.startSetup(new IabHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(PayResult result) {
                    if (result != null && result.isSuccess() && payHelper != null) {
                        view.showProgress();
                        try {
                            payHelper.queryInventoryAsync(purchaseListener);
                        } catch (IabHelper.PayException e) {
                            view.showToast(R.string.google_pay_user_order_error);
                        }
                    } else {
                        view.showToast(R.string.google_pay_service_unavailable);
                        view.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Verifies an already owned purchase with the server. On success VIP is refreshed in the
     * background and the success text appears when that ends, while consumption starts at once. A
     * failed verification is consumed too. An error, such as no reply, leaves the purchase owned
     * so it can be verified later.
     */
    private void verifyAndConsume(final Purchase purchase) {
        if (view != null) {
            view.showLoading(getString(R.string.google_pay_verify_order));
        }
        final String orderData = purchase.getOriginalJson();
        final String signature = purchase.getSignature();
        new AsyncTask<Void, Void, DonateContract.VerifyResult>() {

            @Override
            protected DonateContract.VerifyResult doInBackground(Void... voids) {
                return model.verify(orderData, signature);
            }

            @Override
            protected void onPostExecute(DonateContract.VerifyResult verifyResult) {
                super.onPostExecute(verifyResult);

                if (verifyResult == DonateContract.VerifyResult.success) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            model.refreshVip();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (view != null) {
                                String nickname = UserManager.getInstance().getNickname();
                                String text = ResourceUtils.getString(R.string.google_pay_verify_order_success, nickname);
                                view.showSuccess(text);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    consumePurchase(purchase);
                } else if (verifyResult == DonateContract.VerifyResult.failed) {
                    consumePurchase(purchase);
                    view.showToast(R.string.google_pay_verify_order_error);
                } else {
                    view.showToast(R.string.google_pay_network_error);
                }
                // Runs for every outcome; after a success the nested VIP refresh has only been
                // started at this point.
                view.hideLoading();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The PayOrder row is written whether or not the launch threw. Deleting rows with the same
     * product ID first keeps at most one row per product, so two launches for one product leave a
     * single row.
     */
    private void launchPurchaseFlow() {
        try {
            payHelper.launchPurchaseFlow(view.getActivity(), getProductId(), 10001, purchaseFinishedListener, getDeveloperPayload());
        } catch (IabHelper.PayException e) {
            view.showToast(R.string.google_pay_service_unavailable);
        }
        // Clear before adding.
        DataSupport.deleteAll(PayOrder.class, "payOrderId = ?", getProductId());
        PayOrder payOrder = new PayOrder(getProductId());
        payOrder.save();
    }

    @Override
    public void verifyOrder(final String orderData, final String signature) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // VIP is refreshed only when all three values are non-empty and the signature
                // checks out locally against the stripped public key; no server call is made for
                // the check.
                if (!TextUtils.isEmpty(orderData) && !TextUtils.isEmpty(getPublicKey()) && !TextUtils.isEmpty(signature)) {
                    boolean verify = SignatureVerifier.verify(SignatureVerifier.generatePublicKey(getPublicKey()), orderData, signature);
                    if (verify) {
                        model.refreshVip();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Once the background step returns, the loading view is hidden and the upgrade
                // text is shown.
                if (view != null) {
                    view.hideLoading();
                }
                if (view != null) {
                    String nickname = UserManager.getInstance().getNickname();
                    String text = ResourceUtils.getString(R.string.google_pay_user_upgrade_vip, nickname);
                    view.showSuccess(text);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String getProductId() {
        // Returns the empty string when no commodity was set.
        return null != commodity ? commodity.getProid() : "";
    }

    private String getDeveloperPayload() {
        // For example, orderId "A1" and a commodity with 30 days give "oid=A1&dashang=30"; with no
        // commodity the second value is "null".
        return "oid=" + orderId + "&dashang=" + (null != commodity ? commodity.getDays() : null);
    }

    private void showDonateDialog(final Activity activity) {
        // Does nothing when sharing is disabled or there is no activity.
        if (!ShareHelper.isShareEnabled() || activity == null) {
            return;
        }
        // Posted to the UI thread because this is reached from billing callbacks. The dialog
        // cannot be dismissed by back or an outside touch, so one of the two buttons, each of
        // which records the showing, must be pressed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogTips dialog = new DialogTips(activity);
                dialog.setMessageText(ResourceUtils.getString(R.string.app_vip_donate_message));
                DialogTips.OnOkListener okListener = new DialogTips.OnOkListener() {
                    @Override
                    public void onOk() {
                        activity.startActivity(new Intent(activity, PayActivity.class));
                        markPurchaseDialogShown();
                    }
                };
                dialog.setOkButton(ResourceUtils.getString(R.string.app_vip_donate_confirm), okListener);
                DialogTips.OnCancelListener cancelListener = new DialogTips.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        markPurchaseDialogShown();
                    }
                };
                dialog.setCancelButton(ResourceUtils.getString(R.string.app_vip_donate_cancel), cancelListener);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    private void markPurchaseDialogShown() {
        // Stores the flag and the current time in milliseconds as a string.
        SpUtils.getInstance().put("SP_IS_SHOW_PURCHASE_DIALOG_KEY", true);
        SpUtils.getInstance().put("SP_SHOW_PURCHASE_DIALOG_DATE_KEY", String.valueOf(System.currentTimeMillis()));
    }

    private String getPublicKey() {
        return model.getPublicKey();
    }


    /**
     * Used by pay and queryInventory. If the current product is already owned in the inventory,
     * the user is asked in a non-cancelable dialog to verify that purchase instead of buying
     * again. Otherwise the purchase flow starts.
     */
    IabHelper.QueryInventoryListener purchaseListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(PayResult result, Inventory inventory) {
            final Purchase purchase = inventory != null ? inventory.getPurchase(getProductId()) : null;
            if (purchase != null) {
                DialogTips tips = new DialogTips(view.getActivity());
                tips.setMessageText(getString(R.string.google_pay_wait_verify_order));
                tips.setOkButton(getString(R.string.google_pay_go_verify_order), new DialogTips.OnOkListener() {
                    @Override
                    public void onOk() {
                        verifyAndConsume(purchase);
                    }
                });
                tips.setCancelable(false);
                tips.setCanceledOnTouchOutside(false);
                tips.show();
            } else {
                launchPurchaseFlow();
            }
        }
    };

    @Override
    public void queryInventory() {
        try {
            // Expects payHelper to have been created and set up by an earlier call; the
            // PayException thrown while another async operation runs becomes an error on the view.
            payHelper.queryInventoryAsync(purchaseListener);
        } catch (IabHelper.PayException e) {
            view.showError("Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void onClose() {
        if (view != null) {
            view.finish();
        }
    }

    @Override
    public void destroy() {
        Log.d("=google=pay=", "Destroying helper.");
        if (payHelper != null) {
            payHelper.dispose();
            payHelper = null;
        }
    }

    @Override
    public void createOrder() {
        model.createOrder(commodity);
    }

    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(PayResult result, final Purchase purchase) {
            // A missing result or purchase, or a disposed helper, ends the flow with either the
            // cancel toast or the failure toast.
            if (result == null || payHelper == null || purchase == null) {
                view.hideLoading();
                // -1005: the user cancelled the purchase
                if (result.getResponse() == -1005) {
                    ToastUtils.show(R.string.google_pay_cancel);
                } else {
                    view.showToast(R.string.google_pay_failed);
                }
                return;
            }
            final String orderData = purchase.getOriginalJson();
            final String signature = purchase.getSignature();
            // The purchase is verified with the server. Unlike verifyAndConsume, a failed check
            // here leaves the purchase unconsumed, so the next pay finds it owned and offers
            // verification again.
            new AsyncTask<Void, Void, DonateContract.VerifyResult>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    view.showLoading(getString(R.string.google_pay_verify_order));
                }

                @Override
                protected DonateContract.VerifyResult doInBackground(Void... voids) {
                    return model.verify(orderData, signature);
                }

                @Override
                protected void onPostExecute(DonateContract.VerifyResult verifyResult) {
                    super.onPostExecute(verifyResult);
                    view.hideLoading();
                    if (verifyResult == DonateContract.VerifyResult.success) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                model.refreshVip();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                if (view != null) {
                                    String nickname = UserManager.getInstance().getNickname();
                                    String text = ResourceUtils.getString(R.string.google_pay_user_upgrade_vip, nickname);
                                    view.showSuccess(text);
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Consumption starts without waiting for the VIP refresh to finish.
                        consumePurchase(purchase);
                    } else if (verifyResult == DonateContract.VerifyResult.failed) {
                        view.showToast(R.string.google_pay_failed);
                    } else {
                        view.showToast(R.string.google_pay_verify_order_error);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };


    /**
     * Starts the async consume, ignoring a PayException. It then deletes PayOrder rows whose
     * payOrderId equals the developerPayload field of the purchase JSON, and only logs a parse
     * failure.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            payHelper.consumeAsync(purchase, consumeFinishedListener);
        } catch (IabHelper.PayException e) {
        }
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String orderId = jsonObject.optString("developerPayload");
            DataSupport.deleteAll(PayOrder.class, "payOrderId = ?", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    IabHelper.ConsumeFinishedListener consumeFinishedListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, PayResult result) {
            if (payHelper == null || !result.isSuccess()) {
            }
        }
    };

    private String getString(int id) {
        // Reads strings through the view's activity, so it needs a non-null view.
        return view.getActivity().getString(id);
    }
}
