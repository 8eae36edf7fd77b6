/*
 * Matches in-app requests by SKU. accept returns true only for an InAppRequest whose SKU equals
 * the filter's sku, so a filter set to "gold" accepts a request with SKU "gold" and rejects any
 * other IRequest type.
 */
package com.norrivik.payment.inapp3;

import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestFilter;

public class InAppRequestFilter implements IRequestFilter
{
	public String sku;
	
	public String getSku()
	{
		return sku;
	}
	public InAppRequestFilter setSku(String sku)
	{
		this.sku = sku;
		return this;
	}
	@Override
	public boolean accept(IRequest request)
	{
		if(request instanceof InAppRequest)
		{
			InAppRequest r = (InAppRequest)request;
			if(r.getSku().equals(sku)) return true;
		}
		return false;
	}
}
