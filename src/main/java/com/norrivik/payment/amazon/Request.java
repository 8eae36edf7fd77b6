/*
 * Holds one purchase request: product name, SKU, consumable flag, multiplier and the request id
 * that PaymentSystem.buy assigns. run passes the request to buy, and after that its id is the key
 * RequestByIdFilter matches.
 */
package com.norrivik.payment.amazon;

import com.norrivik.payment.interfaces.IRequest;

public class Request implements IRequest
{
	private final PaymentSystem system;
	private String      name;
	private String      sku;
	/**
	 * Requests are consumable unless setConsumable changes it.
	 */
	private boolean consumable = true;
	private float     multiplier;
    /**
     * Null until PaymentSystem.buy stores the SDK request id, so RequestByIdFilter rejects the
     * request before then.
     */
    private String     id;
    
	public Request(PaymentSystem system) {
		this.system = system;
		this.consumable = true;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public PaymentSystem getSystem()
	{
		return system;
	}

	@Override
	public void run()
	{
		system.buy(this);
	}

	public Request setName(String name)
	{
		this.name = name;
		return this;
	}

	@Override
	public IRequest setMultiplier(float mult)
	{
		multiplier = mult;
		return this;
	}
	@Override
	public float            getMultiplier()
	{
		return multiplier;
	}
	public String   getId()
	{
		return id;
	}

	public Request setId(String id)
	{
		this.id = id;
		return this;
	}

	@Override
	public String getSku()
	{
		return sku;
	}

	public void setSku(String sku)
	{
		this.sku = sku;
	}

    public void setConsumable(boolean consumable)
    {
        this.consumable = consumable;
    }
    
    @Override
    public boolean isConsumable()
    {
        return this.consumable;
    }

    @Override
    public String getPaymentSystemName()
    {
        return PaymentSystem.SYSTEM_NAME;
    }
}
