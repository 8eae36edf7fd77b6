/*
 * Connects the payment framework to the in-app billing service. onCreate must run first to create
 * the billing service and purchase observer and register the observer for callbacks, and onDestroy
 * undoes that. buy sends a purchase request for a request's SKU. The observer then matches billing
 * callbacks to pending requests by SKU, saves purchased items to the database, and posts
 * InAppResponse objects carrying the default listener to PaymentManager. Past transactions are
 * restored once when billing is reported supported, and a preference flag stops repeats.
 */
package com.norrivik.payment.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.BillingService;
import com.google.Consts;
import com.google.PurchaseObserver;
import com.google.ResponseHandler;
import com.google.Security;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.payment.PaymentManager;
import com.norrivik.payment.PaymentTransaction;
import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IRequestBuilder;
import com.norrivik.payment.interfaces.ISystem;

public class InAppSystem implements ISystem
{
    /**
     * Name returned by getName and by each InAppRequest's getPaymentSystemName.
     */
    static final String SYSTEM_NAME = "inapp";

    /**
     * Preference key set after a successful restore of past transactions; while it is false, each
     * billing-supported callback triggers a restore.
     */
    private static final String DB_INITIALIZED = "db_initialized";
        
    private static final String TAG = "payment-inapp";
    
    /**
     * Always null, so every purchase request goes out without a developer payload.
     */
    private final String mPayloadContents = null;
    
    /**
     * Cast to Activity by restoreDatabase and the observer, so onCreate must receive an Activity.
     */
    private Context mContext;
    private Handler mHandler;
    
    private InAppPurchaseObserver mDungeonsPurchaseObserver;
    private BillingService mBillingService;
    
    /**
     * Attached to every response this class posts; null until setDefaultListener is called.
     */
    private IListener defaultListener;    
    
    @Override
    public void onCreate(Context context, Handler handler) {
        BillingService.setConfigured();
        
        mHandler = handler;
        mContext = context;
        
        // Built after mContext is assigned, because the observer's constructor casts mContext to
        // Activity.
        mDungeonsPurchaseObserver = new InAppPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(context);
        
        ResponseHandler.register(mDungeonsPurchaseObserver);
        
        // Check if billing is supported.
        if (!mBillingService.checkBillingSupported()) {
                
        }
    }
    
    @Override
    public void onStart(Context context, Handler handler) {
        // Registers again on each start; onDestroy is the only place that unregisters.
        ResponseHandler.register(mDungeonsPurchaseObserver);        
    }

    @Override
    public void onStop(Context context, Handler handler) {
        
    }

    @Override
    public void onPause(Context context, Handler handler) {
        
    }

    @Override
    public void onResume(Context context, Handler handler) {
        
    }

    @Override
    public void onDestroy(Context context, Handler handler) {
        // Undoes onCreate by stopping callbacks to the observer and unbinding the billing service.
        ResponseHandler.unregister(mDungeonsPurchaseObserver);
        mBillingService.unbind();
    }        
    
    @Override
    public IRequestBuilder getRequestBuilder() {
        // Each call returns a new builder bound to this system.
        return new InAppRequestBuilder(this);
    }

    /**
     * Called from onBillingSupported. It asks the billing service to restore past transactions
     * unless the preference flag records an earlier successful restore.
     */
    private void restoreDatabase() {
        boolean initialized = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
        }
    }
    
    public void buy(InAppRequest request) {
        String mItemName = request.getName();
        String mSku = request.getSku();
        int mCountPerItem = request.getCountPerItem();
        
        Log.d(TAG, "buying: " + mItemName + " sku: " + mSku);
        // A false result means the request could not be sent, so an ERROR response with the
        // billing-unavailable code's ordinal is posted at once. Otherwise the outcome comes back
        // through the observer callbacks below.
        if (!mBillingService.requestPurchase(mSku, mPayloadContents)) {
            PaymentManager.getInstance().postResponse(
                new InAppResponse().setName(mItemName).setSku(mSku)
                .setCountPerItem(mCountPerItem)
                .setStatus(InAppResponse.Status.ERROR)
                .setErrorCode(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal())
                .setListener(defaultListener)
            );
        }
    }
    
        
    @Override
    public String getName() {
        return SYSTEM_NAME;
    }

    @Override
    public boolean onActivityResult(Context context, int requestCode,
            int resultCode, Intent data) {
        // Always false, because this system handles no activity results.
        return false;
    }
    
    /**
     * Turns billing callbacks into responses posted to PaymentManager, matching each callback to a
     * pending request by its SKU.
     */
    private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super((Activity)mContext, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
            if (supported) {
                restoreDatabase();
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                String itemId, int quantity, long purchaseTime,
                String developerPayload) {
            
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            
            PaymentManager pm = PaymentManager.getInstance();
            // Looks for the active request whose sku equals the item id; a state change with no
            // matching request is only logged.
            InAppRequest request = (InAppRequest) pm.getActiveRequest(
            new InAppRequestFilter().setSku(itemId));
            
            if (request != null) {
                // Only PURCHASED saves a transaction and posts a response, and any other state
                // just drops the request.
                if (purchaseState == Consts.PurchaseState.PURCHASED) {
                    PaymentTransaction tr = new PaymentTransaction();
                    tr.paymentId = request.getName();
                    tr.quantity = request.getCountPerItem();
                    tr.time = System.currentTimeMillis();
                    
                    // The returned id becomes the response's internal id, which run passes to the
                    // listener's onPurchase.
                    long id = DatabaseHelper.getHelper(EngineActivity.getInstance()).saveTransaction(-1L, tr);
                    InAppResponse inAppResponse = new InAppResponse()
                    .setName(request.getName()).setSku(request.getSku()).setStatus(InAppResponse.Status.PURCHASE)
                    .setCountPerItem(request.getCountPerItem()).setListener(defaultListener);
                    inAppResponse.setInternalId(id);
                    pm.postResponse(inAppResponse);
                } 
            
                // The request is removed whatever the state, so this request is not matched by
                // later callbacks.
                pm.removeActiveRequest(request);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            
            Log.d(TAG, "onRequestPurchaseResponse() itemId: " + request.mProductId + ": " + responseCode);
            // Uses getRequest and leaves the request in place; removal happens in
            // onPurchaseStateChange.
            InAppRequest r = (InAppRequest)PaymentManager.getInstance().getRequest(
            new InAppRequestFilter().setSku(request.mProductId));
            
            if (r != null) {
                // RESULT_OK maps to SENT and RESULT_USER_CANCELED to CANCEL. Anything else maps to
                // ERROR with the code's ordinal, and none of these responses sets a count, so it
                // stays 0.
                if (responseCode == Consts.ResponseCode.RESULT_OK) {
                    Log.i(TAG, "purchase was successfully sent to server");
                    PaymentManager.getInstance().postResponse(
                        new InAppResponse().setName(r.getName()).setSku(r.getSku()).setStatus(InAppResponse.Status.SENT)
                        .setListener(defaultListener)
                    );
                } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                    Log.i(TAG, "user canceled purchase");
                    PaymentManager.getInstance().postResponse(
                        new InAppResponse().setName(r.getName()).setSku(r.getSku()).setStatus(InAppResponse.Status.CANCEL)
                        .setListener(defaultListener)
                    );
                } else {
                    Log.i(TAG, "purchase failed");
                    PaymentManager.getInstance().postResponse(
                        new InAppResponse().setName(r.getName()).setSku(r.getSku()).setStatus(InAppResponse.Status.ERROR)
                        .setErrorCode(responseCode.ordinal()).setListener(defaultListener)
                    );
                }
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            
            // Only a successful restore sets the flag. On error it stays false, and the next
            // billing-supported callback restores again.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform a RestoreTransactions again.
                SharedPreferences prefs = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }

    @Override
    public InAppSystem set(String property, Object value) {
        // Only "openkey" is handled, and its text becomes the public key in Security; other names
        // are ignored.
        if ("openkey".equals(property)) {
            Security.setPublicKey(value.toString());
        }
        
        return this;
    }

    @Override
    public Object get(String property) {
        // Always null, because no properties are readable.
        return null;
    }

    public IListener getDefaultListener() {
        return defaultListener;
    }

    public InAppSystem setDefaultListener(IListener defaultListener) {
        this.defaultListener = defaultListener;
        return this;
    }

    @Override
    public void purchaseProcessed(PaymentTransaction pt) {
        
    }
}
