/*
 * Stand-in for PurchasingManager of the Amazon In-App Purchasing v1 SDK (the SDK jar is not served
 * by any registry, and no Amazon Appstore runs here). It plays the Appstore on this device for one
 * signed-in user: each request is answered on the main thread through the registered observer; a
 * purchase fails (the user backs out) unless a test has called pay() for the item; the user's
 * entitlements are kept for purchase updates.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PurchasingManager {
    private static final String USER_ID = "amazon-user";

    private static BasePurchasingObserver sObserver;
    private static int sRequests;
    /* The Appstore of the device (the application last seen): the user's entitlements, in purchase
       order, and the SKUs the user pays for in their next purchase, with the item's type. */
    private static Context sDevice;
    private static final List<Receipt> sEntitlements = new ArrayList<Receipt>();
    private static final Map<String, Item.ItemType> sPaying = new HashMap<String, Item.ItemType>();

    private PurchasingManager() {
    }

    /** A test's call: the user pays in the next purchase of sku, an item of the given type. */
    public static void pay(Context context, String sku, Item.ItemType type) {
        device(context);
        sPaying.put(sku, type);
    }

    /** A new application is a new device, with an empty Appstore account. */
    private static void device(Context context) {
        if (context.getApplicationContext() != sDevice) {
            sDevice = context.getApplicationContext();
            sEntitlements.clear();
            sPaying.clear();
        }
    }

    public static void registerObserver(final BasePurchasingObserver observer) {
        device(observer.mContext);
        sObserver = observer;
        answer(new Runnable() {
            public void run() {
                // Always reports sandbox mode, whereas the real SDK reports whether it runs in the
                // sandbox.
                observer.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final GetUserIdResponse response = new GetUserIdResponse(nextRequestId(),
                GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID);
        answer(new Runnable() {
            public void run() {
                sObserver.onGetUserIdResponse(response);
            }
        });
        return response.getRequestId();
    }

    public static String initiatePurchaseRequest(String sku) {
        Item.ItemType type = sPaying.remove(sku);
        PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        Receipt receipt = null;
        for (Receipt owned : sEntitlements) {
            if (owned.getSku().equals(sku)) {
                status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
            }
        }
        if (type != null && status == PurchaseResponse.PurchaseRequestStatus.FAILED) {
            receipt = new Receipt(sku, type, UUID.randomUUID().toString());
            if (type != Item.ItemType.CONSUMABLE) {
                sEntitlements.add(receipt);
            }
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
        }
        final PurchaseResponse response = new PurchaseResponse(nextRequestId(), USER_ID, status, receipt);
        answer(new Runnable() {
            public void run() {
                sObserver.onPurchaseResponse(response);
            }
        });
        return response.getRequestId();
    }

    /** The entitlements bought since offset; the new offset follows the last one. */
    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        int from = Math.min(offset.mPosition, sEntitlements.size());
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(nextRequestId(), USER_ID,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                new HashSet<Receipt>(sEntitlements.subList(from, sEntitlements.size())),
                Collections.<String>emptySet(), new Offset(sEntitlements.size()), false);
        answer(new Runnable() {
            public void run() {
                sObserver.onPurchaseUpdatesResponse(response);
            }
        });
        return response.getRequestId();
    }

    private static String nextRequestId() {
        return "request-" + (++sRequests);
    }

    private static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
