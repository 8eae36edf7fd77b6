/*
 * Builds in-app requests from string-keyed properties. set stores name, billing code or count into
 * a template request, and createRequest copies name, sku and count into a fresh InAppRequest bound
 * to the same system, so each call returns a separate object.
 */
package com.norrivik.payment.inapp;

import com.norrivik.payment.interfaces.IRequestBuilder;

public class InAppRequestBuilder implements IRequestBuilder
{
    private static final String SKU_TAG = "billingCode";
    private static final String NAME_TAG = "name";
    private static final String COUNT_TAG = "countPerItem";
    
    private InAppRequest request;

    public InAppRequestBuilder(InAppSystem system) {
        request = new InAppRequest(system);
    }

    @Override
    public InAppRequest createRequest() {
        return new InAppRequest(request.getSystem()).setName(request.getName())
        .setSku(request.getSku()).setCountPerItem(request.getCountPerItem());
    }
    
    @Override
    public IRequestBuilder set(String property, Object value) {
        if (property.equals(NAME_TAG)) {
            request.setName(value.toString());
        } else if (property.equals(SKU_TAG)) {
            request.setSku(value.toString());
        } else if (property.equals(COUNT_TAG)) {
            // Parses the value's text, so "3" gives 3 and a non-numeric value throws
            // NumberFormatException.
            request.setCountPerItem(Integer.parseInt(value.toString()));
        }
        return this;
    }

    @Override
    public Object get(String property) {
        // The count is boxed as an Integer, and any other key yields null.
        return property.equals(NAME_TAG) ? request.getName() : 
            (property.equals(SKU_TAG) ? request.getSku() : 
            (property.equals(COUNT_TAG) ? Integer.valueOf(request.getCountPerItem()) : null));
    }
}
