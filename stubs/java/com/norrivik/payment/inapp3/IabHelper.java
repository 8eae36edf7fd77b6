/*
 * Stand-in for IabHelper of Google Play in-app billing v3 (the TrivialDrive sample's util classes,
 * which InAppSystem uses from its own package; they are not in this tree and Play's billing service is
 * not rebuilt). It plays the Play store on this device: the items it lists, the purchases the user
 * holds, and purchase flows, which end unpaid (the user backs out) unless a test has called pay() for
 * the item. Answers come on the main thread, as the real helper's do. No store signs purchases here,
 * so none is checked against the public key.
 */
package com.norrivik.payment.inapp3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /* The store of the device (the application last seen): listed items and held purchases by SKU,
       and the SKUs the user pays for in their next flow, with the store's signature. */
    private static Context sDevice;
    private static final Map<String, SkuDetails> sListed = new HashMap<String, SkuDetails>();
    private static final Map<String, Purchase> sHeld = new HashMap<String, Purchase>();
    private static final Map<String, String> sPaying = new HashMap<String, String>();

    boolean mAsyncInProgress;
    private boolean mDebugLog;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    /** A test's call: the store lists sku with its price and title. */
    public static void list(Context context, String sku, String price, String title) {
        device(context);
        sListed.put(sku, new SkuDetails(sku, price, title));
    }

    /** A test's call: the user pays in the next purchase flow for sku; the store signs it with signature. */
    public static void pay(Context context, String sku, String signature) {
        device(context);
        sPaying.put(sku, signature);
    }

    /** A test's call: the user holds a purchase of sku from an earlier flow (payload) the app never heard of. */
    public static void hold(Context context, String sku, String payload) {
        device(context);
        sHeld.put(sku, newPurchase(context, sku, payload, ""));
    }

    /** A new application is a new device, with an empty store. */
    private static void device(Context context) {
        if (context.getApplicationContext() != sDevice) {
            sDevice = context.getApplicationContext();
            sListed.clear();
            sHeld.clear();
            sPaying.clear();
        }
    }

    private static Purchase newPurchase(Context context, String sku, String payload, String signature) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("packageName", context.getPackageName());
        info.put("productId", sku);
        info.put("purchaseTime", System.currentTimeMillis());
        info.put("purchaseState", 0);
        info.put("developerPayload", payload);
        info.put("purchaseToken", UUID.randomUUID().toString());
        try {
            return new Purchase("inapp", new JSONObject(info).toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** The purchases the user holds and, when asked, the details of those moreSkus the store lists. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        device(mContext);
        // No check on this flag or on setup here; the sample helper throws IllegalStateException
        // when setup is not done or an operation is already in progress.
        mAsyncInProgress = true;
        final Inventory inv = new Inventory();
        inv.mPurchases.addAll(sHeld.values());
        // Only moreSkus get details here, and moreSkus must not be null even when querySkuDetails
        // is false; the sample helper also looks up the owned SKUs and accepts null.
        for (String sku : moreSkus) {
            if (querySkuDetails && sListed.containsKey(sku)) {
                inv.mSkuDetails.add(sListed.get(sku));
            }
        }
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
        finish(result, new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        device(act);
        mAsyncInProgress = true;
        final IabResult result;
        Purchase purchase = null;
        if (sHeld.containsKey(sku)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
        } else if (sPaying.containsKey(sku)) {
            purchase = newPurchase(act, sku, extraData, sPaying.remove(sku));
            sHeld.put(sku, purchase);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful: " + sku);
        } else {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled: " + sku);
        }
        final Purchase bought = purchase;
        finish(result, new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, bought);
            }
        });
    }

    /** No store screen is started for a result, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        device(mContext);
        mAsyncInProgress = true;
        Purchase held = sHeld.get(purchase.mSku);
        final IabResult result;
        if (held != null && held.mToken.equals(purchase.mToken)) {
            sHeld.remove(purchase.mSku);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed: " + purchase.mSku);
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.mSku);
        }
        finish(result, new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /** Ends the operation on the main thread, then answers. */
    private void finish(final IabResult result, final Runnable answer) {
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                if (mDebugLog) {
                    android.util.Log.d("IabHelper", result.toString());
                }
                answer.run();
            }
        });
    }
}
