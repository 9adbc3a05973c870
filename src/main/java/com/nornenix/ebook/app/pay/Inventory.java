/*
 * Read-only lookup of owned purchases by product id; every lookup answers null, meaning nothing is
 * owned.
 */
package com.nornenix.ebook.app.pay;

/** The purchases the store reports as owned, by product id; this build's billing reports none. */
public class Inventory {

    public Purchase getPurchase(String productId) {
        return null;
    }
}
