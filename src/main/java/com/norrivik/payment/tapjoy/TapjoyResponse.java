/*
 * Base for Tapjoy responses, holding the name to report under and the listener that receives it;
 * setters return this for chaining.
 */
package com.norrivik.payment.tapjoy;

import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IResponse;

public abstract class TapjoyResponse implements IResponse {
	private String name;
	private IListener listener;
	
	
	public TapjoyResponse setListener(IListener listener) {
		this.listener = listener;
		return this;
	}

	public String getName() {
		return name;
	}

	public TapjoyResponse setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Protected so that subclasses read the listener when they run.
	 */
	protected IListener getListener() {
		return listener;
	}
}
