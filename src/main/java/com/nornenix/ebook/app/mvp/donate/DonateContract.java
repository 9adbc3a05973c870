/*
 * Defines the roles of the donation and in-app purchase screen: a model that talks to the server
 * and holds the billing public key, a presenter that drives billing, and a view that shows
 * progress and results. It also defines the three outcomes of a server-side purchase check.
 */
package com.nornenix.ebook.app.mvp.donate;

import android.app.Activity;

import com.nornenix.ebook.app.bean.DonateOrder;
import com.nornenix.ebook.app.bean.PayCommodity;
import com.nornenix.ebook.app.mvp.BaseView;
import com.nornenix.ebook.app.pay.IabHelper;
import com.nornenix.ebook.app.pay.ProductDetail;

import java.util.ArrayList;
import java.util.List;

public interface DonateContract {
    interface DonateModel {
        String getPublicKey();

        void refreshVip();

        void createOrder(PayCommodity commodity);

        VerifyResult verify(String jsonData, String sign);

    }

    interface DonatePresenter {
        void setCommodity(PayCommodity commodity);

        void pay(String orderId);

        void onClose();

        void destroy();

        void queryInventory();

        void restorePurchases(ArrayList productIds);

        void verifyOrder(String orderData, String signature);

        void refreshVip();

        IabHelper getPayHelper();

        void startPurchase(Activity activity);

        void createOrder();

    }

    interface DonateView extends BaseView<DonatePresenter> {

        Activity getActivity();

        void showSuccess(String success);

        void showProgress();

        void showError(String msg);

        void showPurchases(List<ProductDetail> purchases);

        void finish();

        void showToast(int resId);

        void showLoading(String msg);

        void hideLoading();

        void showDonateOrder(DonateOrder donateOrder);

        void releaseBilling();
    }

    /**
     * The model returns success when the server replies with status 1, failed for any other
     * status, and error when no reply came back at all.
     */
    enum VerifyResult {
        error, success, failed
    }
}
