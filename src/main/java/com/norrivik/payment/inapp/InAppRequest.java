/*
 * Purchase request for the in-app billing system. It is filled through chained setters and run by
 * handing itself to its InAppSystem's buy method. countPerItem starts at 1, while name, sku and
 * multiplier stay unset until set.
 */
package com.norrivik.payment.inapp;

import com.norrivik.payment.interfaces.IRequest;

public class InAppRequest implements IRequest
{   
    private final InAppSystem system;
    
    private String name;
    private int countPerItem;
    private String sku;
    private float multiplier;
    
    public InAppRequest(InAppSystem system) {
        this.system = system;
        
        countPerItem = 1;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    public InAppRequest setName(String name) {
        this.name = name;
        return this;
    }
    
    public int getCountPerItem() {
        return countPerItem;
    }
    
    public InAppRequest setCountPerItem(int countPerItem) {
        this.countPerItem = countPerItem;
        return this;
    }
    
    @Override
    public String getSku() {
        return sku;
    }
    
    public InAppRequest setSku(String sku) {
        this.sku = sku;
        return this;
    }

    @Override
    public void run() {
        // buy reads name, sku and count from this object and sends the purchase.
        system.buy(this);
    }    

    public InAppSystem getSystem() {
        return system;
    }

    @Override
    public IRequest setMultiplier(float multiplier) {
        this.multiplier = multiplier;
        return this;
    }

    @Override
    public float getMultiplier() {
        return multiplier;
    }

    @Override
    public String getPaymentSystemName() {
        // The same name InAppSystem reports, so requests can be tied to their system.
        return InAppSystem.SYSTEM_NAME;
    }
}
