/*
 * Collects string-keyed properties and turns them into one of three Tapjoy request kinds. set
 * parses each value from its toString form, and createRequest picks the request class from the
 * action, copying name and currency name and, for refresh, the ignore-errors flag. The builder can
 * be reused: each createRequest call makes a new request from the values current at that time.
 */
package com.norrivik.payment.tapjoy;

import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestBuilder;

public class TapjoyRequestBuilder implements IRequestBuilder {
	private static final String ACTION_TAG = "action";
	private static final String NAME_TAG = "name";
	private static final String CURRENCY_TAG = "currency";
	private static final String IGNORE_ERRORS_TAG = "ignoreErrors";
	
	private TapjoySystem system;
	private TapjoyAction action;
	private String name;
	private String currencyName;
	private boolean ignoreErrors;
	
	/**
	 * Maps an action alias string, as passed to set, to its constant.
	 */
	public static enum TapjoyAction {
		OFFERS("offers"),
		LISTENER("listener"),
		REFRESH("refresh");
		
		private String alias;
		
		private TapjoyAction(String alias) {
			this.alias = alias;
		}
		
		/**
		 * Compares aliases case-sensitively, so "Offers" gives null just like an unknown alias.
		 */
		public static TapjoyAction getAction(String alias) {
			for(TapjoyAction action : values()) {
				if (action.alias.equals(alias)) {
					return action;
				}
			}

			return null;
		}
	}
	
	public TapjoyRequestBuilder(TapjoySystem system) {
		this.system = system;
	}
	
	@Override
	public IRequest createRequest() {
		IRequest request = null;
		// The action must be set first: switching on a null action throws NullPointerException.
		switch (action) {
	        case OFFERS:
	        {
	        	TapjoyOffersRequest offersRequest = new TapjoyOffersRequest(system);
	        	offersRequest.setName(name);
	        	offersRequest.setCurrencyName(currencyName);
	        	request = offersRequest;
	        }
	            break;
	        case LISTENER:
	        {
	        	TapjoyListenerRequest listenerRequest = new TapjoyListenerRequest(system);
	        	listenerRequest.setName(name);
	        	listenerRequest.setCurrencyName(currencyName);
	        	request = listenerRequest;
	        }
	            break;
	        case REFRESH:
	        {
	        	TapjoyRefreshRequest refreshRequest = new TapjoyRefreshRequest(system);
	        	refreshRequest.setIgnoreErrors(ignoreErrors);
	        	refreshRequest.setName(name);
	        	refreshRequest.setCurrencyName(currencyName);
	        	request = refreshRequest;
	        }
	            break;
	        default:
	            request = null;
	            break;
		}
		
		return request;
	}

	@Override
	public TapjoyRequestBuilder set(String property, Object value) {
		// Unknown property names are ignored, while a null property or value throws
		// NullPointerException. An unknown action alias such as "shop" throws
		// IllegalArgumentException after the action field has already been set to null.
		if (property.equals(ACTION_TAG)) {
			action = TapjoyAction.getAction(value.toString());
			if (action == null) {
				throw new IllegalArgumentException("Action: " + value.toString());
			}
		} else if (property.equals(NAME_TAG)) {
			name = value.toString();
		} else if (property.equals(CURRENCY_TAG)) {
			currencyName = value.toString();
		} else if (property.equals(IGNORE_ERRORS_TAG)) {
			// parseBoolean yields true only for "true" in any letter case, so "yes" or "1" sets
			// false.
			ignoreErrors = Boolean.parseBoolean(value.toString());
		}
		
		return this;
	}

	@Override
	public Object get(String property) {
		// Returns the action as its enum constant rather than its alias string, and null for any
		// unknown property.
		return (property.equals(ACTION_TAG) ? action :
			(property.equals(NAME_TAG) ? name :
				(property.equals(CURRENCY_TAG) ? currencyName :
					(property.equals(IGNORE_ERRORS_TAG) ? new Boolean(ignoreErrors) :
						null))));
	}
}
