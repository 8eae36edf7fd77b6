package com.norrivik.payment.inapp3;

import com.norrivik.payment.interfaces.IRequest;

/**
 * A single in-app purchase request; the setters return this so a request can be built as one
 * chained expression.
 */
public class InAppRequest implements IRequest
{
	private final InAppSystem system;
	private String name;
	private String sku;
	private boolean consumable;
	private int countPerItem;
	private float multiplier;
	
	public InAppRequest(InAppSystem system)
	{
		this.system = system;
		// Defaults mean that a request built without scenario values grants one item and is
		// consumed after purchase.
		countPerItem = 1;
		consumable = true;
	}
	/**
	 * return unique name of item defined in payment scenarios (should be unique across all systems)
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * set unique name of item
	 */
	public InAppRequest setName(String name)
	{
		this.name = name;
		return this;
	}
	/**
	 * return count of items this request represents (will be filled from scenario)
	 */
	public int getCountPerItem()
	{
		return countPerItem;
	}
	/**
	 * set count of items this request represents
	 */
	public InAppRequest setCountPerItem(int countPerItem)
	{
		this.countPerItem = countPerItem;
		return this;
	}
	/**
	 * set consumable flag of request
	 */
	public InAppRequest setConsumable(boolean cons)
	{
		consumable = cons;
		return this;
	}
	/**
	 * return true if request is consumable, i.e. non-consumable items aren't removed by system 
	 */
	public boolean isConsumable()
	{
		return consumable;
	}
	/**
	 * return internal code of this request used in corresponding payment system
	 */
	public String getSku()
	{
		return sku;
	}
	/**
	 * set internal code of this request used in corresponding payment system
	 */
	public InAppRequest setSku(String sku)
	{
		this.sku = sku;
		return this;
	}
	/**
	 * execute request
	 */
	@Override
	public void run()
	{
		// Any exception from the purchase flow is passed to the engine error handler, so run()
		// itself never throws to its caller.
		try
		{
			system.buy(this);
		}
		catch(Exception e)
		{
			com.norrivik.engine.Error.processException(e);
		}
	}
	
	public InAppSystem getSystem()
	{
		return system;
	}
	@Override
	public String getPaymentSystemName()
	{
		return InAppSystem.SYSTEM_NAME;
	}
	/**
	 * The multiplier is kept only here; createRequest in the builder does not copy it, so requests
	 * built that way start at 0.
	 */
	@Override
	public IRequest setMultiplier(float multiplier)
	{
		this.multiplier = multiplier;
		return this;
	}
	@Override
	public float getMultiplier()
	{
		return multiplier;
	}
}
