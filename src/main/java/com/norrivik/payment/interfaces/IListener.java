/*
 * Declares the callbacks through which purchase outcomes, errors, cancels, refunds and item price
 * details are reported by item name.
 */
package com.norrivik.payment.interfaces;

public interface IListener {
	void onPurchase(String name, int count, long internalId);
	void onError(String name, int errorCode, String error);
	void onCancel(String name);
	void onSent(String name);
	void onRefund(String name);
	void updateSkuDetails(String name, String price, String description);
}
