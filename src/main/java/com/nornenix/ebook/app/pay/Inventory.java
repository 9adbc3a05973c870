package com.nornenix.ebook.app.pay;

import java.util.HashMap;
import java.util.Map;

/** The purchases the store reports as owned, by product id. */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    public void addPurchase(String productId, Purchase purchase) {
        purchases.put(productId, purchase);
    }
}
