/*
 * Matches pending requests by SKU. accept is true only for an InAppRequest whose sku equals the
 * filter's sku, and every other request type is rejected.
 */
package com.norrivik.payment.inapp;

import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestFilter;

public class InAppRequestFilter implements IRequestFilter
{
    public String sku;
    
    public String getSku() {
        return sku;
    }

    public InAppRequestFilter setSku(String sku) {
        this.sku = sku;
        return this;
    }

    @Override
    public boolean accept(IRequest request) {
        if (request instanceof InAppRequest) {
            InAppRequest r = (InAppRequest)request;
            // equals is called on the request's sku, so a request with a null sku throws.
            return r.getSku().equals(sku) ? true : false;
        }
        return false;
    }
}
