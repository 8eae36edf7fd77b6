/*
 * Stand-in for BasePurchasingObserver of the Amazon In-App Purchasing v1 SDK (the SDK jar is not
 * served by any registry, and no Amazon Appstore runs here): the callbacks an observer overrides;
 * the stand-in PurchasingManager calls them.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    final Context mContext;

    public BasePurchasingObserver(Context context) {
        mContext = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
