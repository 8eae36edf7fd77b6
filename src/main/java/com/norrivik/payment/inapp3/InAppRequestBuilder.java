/*
 * Collects scenario parameters for one in-app item into a template InAppRequest and makes copies
 * of it. set parses each value with toString() and stores it in the template, and get reads the
 * same fields back. createRequest builds a new request from the template's system, name, SKU,
 * count and consumable flag, so a later set call does not change requests already handed out.
 */
package com.norrivik.payment.inapp3;

import com.norrivik.payment.interfaces.IRequestBuilder;

public class InAppRequestBuilder implements IRequestBuilder
{
	private static final String COUNT_TAG = "countPerItem";
	private static final String NAME_TAG = "name";
	private static final String SKU_TAG = "billingCode";
	private static final String CONSUMABLE_TAG = "isConsumable";
	private InAppRequest request;
	
	public InAppRequestBuilder(InAppSystem system)
	{
		request = new InAppRequest(system);
	}
	@Override
	public InAppRequest createRequest()
	{
		return new InAppRequest(request.getSystem())
				.setName(request.getName())
				.setSku(request.getSku())
				.setCountPerItem(request.getCountPerItem())
				.setConsumable(request.isConsumable())
				;
	}

	@Override
	public IRequestBuilder set(String param, Object value)
	{
		// Unknown tags are ignored. A non-integer count throws NumberFormatException, and the flag
		// is true only for "true" in any letter case, so "yes" gives false.
		if(param.equals(NAME_TAG)) request.setName(value.toString());
		else if(param.equals(SKU_TAG)) request.setSku(value.toString());
		else if(param.equals(COUNT_TAG)) request.setCountPerItem(Integer.parseInt(value.toString()));
		else if(param.equals(CONSUMABLE_TAG)) request.setConsumable(Boolean.parseBoolean(value.toString()));
		return this;
	}

	@Override
	public Object get(String param)
	{
		// Returns a boxed Integer or Boolean for the count and flag tags, and null for an unknown
		// tag.
		return param.equals(NAME_TAG) ? request.getName() :
			(param.equals(SKU_TAG) ? request.getSku() :
				(param.equals(COUNT_TAG) ? request.getCountPerItem() :
					(param.equals(CONSUMABLE_TAG) ? request.isConsumable() : null)));
	}

}
