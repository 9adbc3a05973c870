/*
 * Reward product whose fields all have getters only, except price, which is the one value set
 * later through setPrice.
 */
package com.nornenix.ebook.app.bean;

/** A reward product; proid is the Play product id, price the store's localised price once known. */
public class PayCommodity {

    private String proid;
    private String words;
    private String money;
    private String priceshow;
    private String days;
    /**
     * Stays null until setPrice is called, so the other fields are all that exist until then.
     */
    private String price;

    public String getProid() { return proid; }
    public String getWords() { return words; }
    public String getMoney() { return money; }
    public String getPriceshow() { return priceshow; }
    public String getDays() { return days; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
