/*
 * Declares a builder that takes named properties and then creates a request.
 */
package com.norrivik.payment.interfaces;

public interface IRequestBuilder {
	IRequestBuilder set(String property, Object value);
	Object get(String property);
	IRequest createRequest();
}
