/*
 * Declares a runnable payment request with its item, name, consumability, multiplier and payment
 * system name.
 */
package com.norrivik.payment.interfaces;

public interface IRequest extends Runnable {

	boolean isConsumable();
	String getSku();

	String getName();
	IRequest setMultiplier(float multiplier);
	float getMultiplier();
	
	String getPaymentSystemName();
}
