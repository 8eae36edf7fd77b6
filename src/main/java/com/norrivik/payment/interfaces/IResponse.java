/*
 * Declares a runnable response that reports to a listener and carries an internal id.
 */
package com.norrivik.payment.interfaces;

public interface IResponse extends Runnable {
	IResponse setListener(IListener listener);
	
	long getInternalId();
	void setInternalId(long internalId);
}
