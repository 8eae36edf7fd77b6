/*
 * Accepts requests from this package whose SKU equals the filter's sku.
 */
package com.norrivik.payment.amazon;

import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestFilter;

public class RequestFilter implements IRequestFilter
{
    public String       sku;
    
    public String getSku()
    {
        return sku;
    }

    public RequestFilter    setSku(String sku)
    {
        this.sku = sku;
        return this;
    }
    @Override
    public boolean accept(IRequest request)
    {
        if(request instanceof Request)
        {
            Request r = (Request)request;
            // setSku must be called first: with a null sku, equals throws for any Request, while a
            // Request with a null SKU simply fails to match.
            if(sku.equals(r.getSku()))
            {
                return true;
            }
        }
        return false;
    }
}
