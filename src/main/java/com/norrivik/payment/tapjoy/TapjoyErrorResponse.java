/*
 * Reports a failure by calling the listener's onError with the response name, error code and
 * message; the internal id is stored but not passed to the listener.
 */
package com.norrivik.payment.tapjoy;

import com.norrivik.payment.interfaces.IListener;

public class TapjoyErrorResponse extends TapjoyResponse {
	private int errorCode;
	private String error;
	private long internalId;
	
	@Override
	public TapjoyErrorResponse setName(String name) {
		super.setName(name);
		return this;
	}
	
	@Override
	public TapjoyErrorResponse setListener(IListener listener) {
		return (TapjoyErrorResponse) super.setListener(listener);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public TapjoyErrorResponse setErrorCode(int errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public String getError() {
		return error;
	}

	public TapjoyErrorResponse setError(String error) {
		this.error = error;
		return this;
	}
	
	/**
	 * A listener must be set before running, or this throws NullPointerException. TapjoySystem
	 * builds this response with code 1 and the failure text from the point fetch.
	 */
	public void run() {
		getListener().onError(getName(), errorCode, error);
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
