/*
 * Accepts only listener requests and, when a currency name is set, only those whose currency name
 * equals it.
 */
package com.norrivik.payment.tapjoy;

import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestFilter;

public class TapjoyListenerRequestFilter implements IRequestFilter {
	
	private String currencyName;
	
	public TapjoyListenerRequestFilter(String currencyName) {
		this.currencyName = currencyName;
	}

	@Override
	public boolean accept(IRequest request) {
		// A null or empty currency name matches any listener request; TapjoySystem relies on this
		// by passing null.
		if ((currencyName == null) || (currencyName.length() == 0)) {
			return request instanceof TapjoyListenerRequest;
		} else {
			return request instanceof TapjoyListenerRequest
					&& currencyName.equals(
					((TapjoyListenerRequest) request).getCurrencyName());
		}
	}
	
}
