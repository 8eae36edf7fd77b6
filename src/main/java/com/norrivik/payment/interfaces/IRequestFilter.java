/*
 * Declares a predicate used to pick requests by accepting or rejecting each one.
 */
package com.norrivik.payment.interfaces;

public interface IRequestFilter {
	public boolean accept(IRequest request);
}
