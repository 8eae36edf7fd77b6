/*
 * Declares a payment system: lifecycle callbacks plus named properties, a request builder, a name
 * and a hook for processed transactions.
 */
package com.norrivik.payment.interfaces;

import com.norrivik.payment.PaymentTransaction;

public interface ISystem extends IActivityStateListener {
	ISystem set(String property, Object value);
	Object get(String property);
	IRequestBuilder getRequestBuilder();
	String getName();
	void purchaseProcessed(PaymentTransaction transaction);
}
