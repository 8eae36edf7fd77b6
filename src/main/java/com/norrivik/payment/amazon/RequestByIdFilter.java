/*
 * Accepts requests from this package whose id, set by PaymentSystem.buy, equals the wanted id;
 * onPurchaseResponse uses it to find the active request.
 */
package com.norrivik.payment.amazon;

import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestFilter;

public class RequestByIdFilter implements IRequestFilter
{
    public String   mId;
    
    public String   getId()
    {
        return mId;
    }
    
    public RequestByIdFilter    setId(String id)
    {
        mId = id;
        return this;
    }
    @Override
    public boolean accept(IRequest request)
    {
        // Other request types and requests with no id yet never match, even when mId is null.
        if(request instanceof Request)
        {
            Request r = (Request)request;
            String  rid = r.getId();
            if(null != rid)
            {
                if(rid.equals(mId))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
