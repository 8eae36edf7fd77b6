/*
 * Stand-in for Inventory of Google Play in-app billing v3 (TrivialDrive sample util, with the
 * project's own getAllSkuDetails): what an inventory query found.
 */
package com.norrivik.payment.inapp3;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<SkuDetails> getAllSkuDetails() {
        return mSkuDetails;
    }

    /**
     * Gives the live list; the sample's Inventory gives a new copy.
     */
    List<Purchase> getAllPurchases() {
        return mPurchases;
    }
}
