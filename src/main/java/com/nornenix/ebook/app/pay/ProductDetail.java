/*
 * Immutable holder of one product's price text, kept as the store formats it and never parsed into
 * a number.
 */
package com.nornenix.ebook.app.pay;

/** A store product's localised price text. */
public class ProductDetail {

    private final String price;

    public ProductDetail(String price) {
        this.price = price;
    }

    public String getPrice() { return price; }
}
