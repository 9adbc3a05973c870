/*
 * LitePal row that keeps one order id. The empty constructor is written out because the
 * one-argument constructor removes Java's implicit one.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A purchase started but not yet confirmed. */
public class PayOrder extends DataSupport {

    private String payOrderId;

    public PayOrder() {
    }

    public PayOrder(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getPayOrderId() { return payOrderId; }
}
