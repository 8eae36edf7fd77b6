/*
 * Reports a completed purchase by calling the listener's onPurchase with the response name, count
 * and internal id.
 */
package com.norrivik.payment.tapjoy;

import com.norrivik.payment.interfaces.IListener;

public class TapjoyCompleteResponse extends TapjoyResponse {
	private int count;
	private long internalId;
	
	public int getCount() {
		return count;
	}

	public TapjoyCompleteResponse setCount(int count) {
		this.count = count;
		return this;
	}

	/**
	 * Narrows the return type so chained setters keep the subclass type.
	 */
	@Override
	public TapjoyCompleteResponse setListener(IListener listener) {
		return (TapjoyCompleteResponse) super.setListener(listener);
	}

	@Override
	public TapjoyCompleteResponse setName(String name) {
		return (TapjoyCompleteResponse) super.setName(name);
	}
	
	/**
	 * A listener must be set before running, or this throws NullPointerException.
	 */
	public void run() {
		getListener().onPurchase(getName(), count, internalId);
	}

	@Override
	public long getInternalId() {
		return internalId;
	}

	@Override
	public void setInternalId(long internalId) {
		this.internalId = internalId;
	}
}
