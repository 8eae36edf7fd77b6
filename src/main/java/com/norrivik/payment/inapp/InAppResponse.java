/*
 * Outcome of an in-app purchase attempt that, when run, calls its listener according to its
 * status. Billing callbacks build it with chained setters, give purchases the stored transaction
 * id, and post it to the payment manager.
 */
package com.norrivik.payment.inapp;

import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IResponse;

public class InAppResponse implements IResponse
{    
    private IListener listener;
    /**
     * Id of the saved transaction; stays 0 unless setInternalId is called.
     */
    private long internalId;
    
    private String name;
    private String sku;
    private int countPerItem;
    /**
     * Ordinal of a billing response code, set when status is ERROR.
     */
    private int errorCode;
    
    /**
     * SENT marks a request accepted for sending, and run does nothing for it.
     */
    public enum Status {
        PURCHASE,
        CANCEL,
        ERROR,
        SENT
    }    
    private Status status;
    
    public int getCountPerItem() {
        return countPerItem;
    }

    public InAppResponse setCountPerItem(int countPerItem) {
        this.countPerItem = countPerItem;
        return this;
    }

    public String getName() {
        return name;
    }
    
    public InAppResponse setName(String name) {
        this.name = name;
        return this;
    }
    
    public String getSku() {
        return sku;
    }
    
    public InAppResponse setSku(String sku) {
        this.sku = sku;
        return this;
    }
    
    public int getErrorCode() {
        return errorCode;
    }

    public InAppResponse setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public InAppResponse setStatus(Status status) {
        this.status = status;
        return this;
    }

    @Override
    public void run() {
        // Status and listener must be set before run, because a null status makes the switch throw
        // NullPointerException.
        switch (status) {
        case PURCHASE:
            // Passes the transaction id so the listener can refer to the stored purchase.
            listener.onPurchase(name, countPerItem, internalId);
            break;
        case CANCEL:
            listener.onCancel(name);
            break;
        case ERROR:
            listener.onError(name, errorCode, null);
            break;
        default:
            break;
        }
    }

    @Override
    public InAppResponse setListener(IListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public long getInternalId() {
        return internalId;
    }

    @Override
    public void setInternalId(long internalId) {
        this.internalId = internalId;
    }
}
