/*
 * Stand-in for Purchase of Google Play in-app billing v3 (TrivialDrive sample util): a purchase as
 * the store's JSON describes it, with the store's signature.
 */
package com.norrivik.payment.inapp3;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String mItemType;
    final String mSku;
    final String mToken;
    final String mDeveloperPayload;
    final String mOriginalJson;
    final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
        mSignature = signature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
