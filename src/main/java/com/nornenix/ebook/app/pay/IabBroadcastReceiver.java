/*
 * Forwards a store broadcast to a single listener. The intent's contents are never read: every
 * delivery, whatever its extras, becomes one onBillingReady call.
 */
package com.nornenix.ebook.app.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the store's "purchases updated" broadcast and tells the listener billing is ready. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final BillingListener listener;

    public IabBroadcastReceiver(BillingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener accepts broadcasts and does nothing with them.
        if (listener != null) listener.onBillingReady();
    }

    public interface BillingListener {
        void onBillingReady();
    }
}
