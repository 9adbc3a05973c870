/*
 * Offers the billing API surface (setup, inventory query, purchase, consume, activity-result
 * routing) to payment screens. Setup is the only call that answers through its listener, and it
 * always reports failure. The other operations either throw PayException or return a fixed
 * negative answer. Callers must be ready for both: the PayException path for query, purchase and
 * consume, and the null or false path for product details and activity results.
 */
package com.nornenix.ebook.app.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of the store's in-app billing service. This build has no billing service
 * binding, so setup reports "billing unavailable" and every later call refuses with PayException
 * (nothing is ever bought or granted here).
 */
public class IabHelper {
    /**
     * PayResult treats only 0 as success, so setup results built from this code always report
     * failure.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        // Posting to the main looper delivers the result after startSetup has returned and on the
        // UI thread. Callers can therefore finish their own setup before the listener runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new PayResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
            }
        });
    }

    /**
     * Always false, matching the failed setup result. A caller that gates queries on this check
     * never reaches the throwing methods.
     */
    public boolean isSetupDone() {
        return false;
    }

    public void queryInventoryAsync(QueryInventoryListener listener) throws PayException {
        throw notSetUp("queryInventory");
    }

    /** Prices of the given products, in their order; null as billing is never set up. */
    public List<ProductDetail> getProductDetails(ArrayList<String> productIds) {
        return null;
    }

    /**
     * No purchase flow is started, so handleActivityResult can never claim a result for this
     * requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String productId, int requestCode, PurchaseFinishedListener listener, String payload) throws PayException {
        throw notSetUp("launchPurchaseFlow");
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) throws PayException {
        throw notSetUp("consume");
    }

    /** True when the result belongs to a purchase flow this helper launched; it never launches one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    /**
     * Builds the exception without throwing it; the callers throw it, which keeps their signatures
     * as plain throw statements.
     */
    private static PayException notSetUp(String operation) {
        return new PayException("Billing not set up: cannot perform " + operation);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(PayResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(PayResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(PayResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, PayResult result);
    }

    public static class PayException extends Exception {
        public PayException(String message) {
            super(message);
        }
    }
}
