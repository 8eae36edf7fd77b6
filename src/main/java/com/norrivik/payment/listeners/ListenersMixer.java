/*
 * Fans every listener callback out to an array of listeners, calling each in array order with the
 * same arguments.
 */
package com.norrivik.payment.listeners;

import com.norrivik.payment.interfaces.IListener;

public class ListenersMixer implements IListener {
	private final IListener[] listeners;

	/**
	 * Keeps the given array itself, so later changes to its elements show up here; a null array
	 * makes every callback throw NullPointerException, and an empty one makes them do nothing.
	 */
	public ListenersMixer(IListener[] listeners) {
		this.listeners = listeners;
	}

	@Override
	public void onPurchase(String name, int count, long internalId) {
		// An exception from one listener ends the loop, so listeners after it in the array are not
		// called.
		for (IListener l : listeners) {
			l.onPurchase(name, count, internalId);
		}
	}

	@Override
	public void onError(String name, int errorCode, String error) {
		for (IListener l : listeners) {
			l.onError(name, errorCode, error);
		}
	}

	@Override
	public void onCancel(String name) {
		for (IListener l : listeners) {
			l.onCancel(name);
		}
	}

	@Override
	public void onSent(String name) {
		for (IListener l : listeners) {
			l.onSent(name);
		}
	}

	@Override
	public void onRefund(String name) {
		for (IListener l : listeners) {
			l.onRefund(name);
		}
	}

	@Override
	public void updateSkuDetails(String name, String price, String description) {
		for (IListener l : listeners) {
			l.updateSkuDetails(name, price, description);
		}
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public IListener[] getListners() {
		return listeners;
	}
}
