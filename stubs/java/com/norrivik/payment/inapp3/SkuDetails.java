/*
 * Stand-in for SkuDetails of Google Play in-app billing v3 (TrivialDrive sample util): an item as the
 * store lists it.
 */
package com.norrivik.payment.inapp3;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mTitle;

    SkuDetails(String sku, String price, String title) {
        mSku = sku;
        mPrice = price;
        mTitle = title;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }
}
