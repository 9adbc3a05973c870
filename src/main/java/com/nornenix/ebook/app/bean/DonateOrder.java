/*
 * Holds one order id with a getter only, so reflection-based mapping fills it.
 */
package com.nornenix.ebook.app.bean;

public class DonateOrder {

    private String orderId;

    public String getOrderId() { return orderId; }
}
