package com.nornenix.ebook.app.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of the store's in-app billing service. Setup looks for the Play billing
 * service; it is not available to this build, so setup reports "billing unavailable" and every
 * later call refuses with PayException (nothing is ever bought or granted here).
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private final Context context;
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final SetupFinishedListener listener) {
        if (disposed) return;
        Intent intent = new Intent(BIND_ACTION).setPackage("com.android.vending");
        boolean found = !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
        // Even a present store could not be spoken to: this build has no billing service binding.
        final PayResult result = new PayResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                found ? "Billing service binding not available" : "Billing service unavailable on device.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !disposed) listener.onSetupFinished(result);
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void queryInventoryAsync(QueryInventoryListener listener) throws PayException {
        checkSetupDone("queryInventory");
    }

    /** Prices of the given products, in their order; null when billing is not set up. */
    public List<ProductDetail> getProductDetails(ArrayList<String> productIds) {
        return setupDone ? new ArrayList<ProductDetail>() : null;
    }

    public void launchPurchaseFlow(Activity activity, String productId, int requestCode, PurchaseFinishedListener listener, String payload) throws PayException {
        checkSetupDone("launchPurchaseFlow");
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) throws PayException {
        checkSetupDone("consume");
    }

    /** True when the result belongs to a purchase flow this helper launched; it never launches one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private void checkSetupDone(String operation) throws PayException {
        if (!setupDone || disposed) {
            throw new PayException("Billing not set up: cannot perform " + operation);
        }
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
