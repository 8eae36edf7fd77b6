/*
 * Carries the result of one purchase back to the engine. The observer fills in name, SKU, amount,
 * status, error code and internal transaction id, and passes the Response to PaymentManager
 * through postResponse. run then calls the listener method that matches the status.
 */
package com.norrivik.payment.amazon;

import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IResponse;

public class Response implements IResponse
{
    public enum     Status
    {
            PURCHASE,
            CANCEL,
            ERROR,
            /**
             * SENT makes run call no listener method.
             */
            SENT,
    }
    
    private IListener   listener;
    private String      name;
    private String      sku;
    /**
     * Stays 0 unless setAmount is called.
     */
    private int         amount;
    /**
     * Holds the SDK purchase status ordinal when status is ERROR.
     */
    private int         errorCode;
    private Status      status;
    /**
     * Id of the stored transaction, passed to the listener on a purchase.
     */
    private long	  internalId;
    @Override
    public void run()
    {
        // The listener must be set before run, except for SENT. Only PURCHASE passes amount and
        // internalId, ERROR passes null as its third argument, and the SKU is never passed to the
        // listener.
        switch(status)
        {
            case PURCHASE:
                listener.onPurchase(name, amount, internalId);
                break;
            case CANCEL:
                listener.onCancel(name);
                break;
            case ERROR:
            	listener.onError(name, errorCode, null);
            	break;
            case SENT:
            	break;
        }
    }

    @Override
    public IResponse setListener(IListener listener) 
    {
        this.listener = listener;
        return this;
    }
    
    public String       getName()
    {
        return name;
    }
    
    public Response    setName(String name)
    {
        this.name = name;
        return this;
    }
    
    public String       getSku()
    {
        return sku;
    }
    
    public Response     setSku(String sku)
    {
        this.sku = sku;
        return this;
    }
    
    public int          getErrorCode()
    {
        return this.errorCode;
    }
    
    public Response     setErrorCode(int error)
    {
        this.errorCode = error;
        return this;
    }
    
    public Status       getStatus()
    {
        return this.status;
    }
    
    public Response     setStatus(Status status)
    {
        this.status = status;
        return this;
    }
    
    public int           getAmount()
    {
        return amount;
    }
    
    public Response      setAmount(int amount)
    {
        this.amount = amount;
        return this;
    }
    @Override
    public long getInternalId()
    {
        return internalId;
    }
    @Override
    public void setInternalId(long internalId)
    {
        this.internalId = internalId;
    }
}
