/*
 * Gathers request parameters by string key into a template Request, and createRequest copies them
 * into a fresh Request each time. Built requests therefore share no state with the template or
 * with each other, and their id starts as null.
 */
package com.norrivik.payment.amazon;

import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestBuilder;

public class RequestBuilder implements IRequestBuilder
{
    public static final String NAME_TAG = "name";
    /**
     * Parameter keys accepted by set and get.
     */
    private static final String SKU_TAG = "billingCode";
    private static final String CONSUMABLE_TAG = "isConsumable";
    private final Request  request;

    public RequestBuilder(PaymentSystem system)
    {
        this.request = new Request(system);
    }

    @Override
    public IRequest createRequest()
    {
        Request r = new Request(request.getSystem());
        r.setName(request.getName());
        r.setSku(request.getSku());
        r.setMultiplier(request.getMultiplier());
        r.setConsumable(request.isConsumable());
        return r;
    }

    @Override
    public IRequestBuilder set(String param, Object value)
    {
        // toString runs before the key is checked, so a null value throws even for an unknown key;
        // unknown keys are otherwise ignored.
        String val = value.toString();
        if (param.equals(NAME_TAG))
        {
            request.setName(val);
        }
        else if (param.equals(SKU_TAG))
        {
            request.setSku(val);
        }
        else if (param.equals(CONSUMABLE_TAG))
        {
            // parseBoolean gives true only for "true" in any case, so "yes" or "1" sets the flag
            // to false.
            request.setConsumable(Boolean.parseBoolean(value.toString()));
        }
        return this;
    }

    @Override
    public Object get(String param)
    {
        // Unknown keys return null, and the consumable flag comes back as a boxed Boolean.
        return
                param.equals(NAME_TAG) 
                    ? request.getName()
                    : param.equals(SKU_TAG) 
                        ? request.getSku()
                        : param.equals(CONSUMABLE_TAG) 
                            ? request.isConsumable()
                            : null;
    }
}
