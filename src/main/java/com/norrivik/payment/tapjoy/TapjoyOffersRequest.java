/*
 * Runs by asking its system to show offers, which also schedules a point refresh.
 */
package com.norrivik.payment.tapjoy;

public class TapjoyOffersRequest extends TapjoyRequest {
	
	public TapjoyOffersRequest(TapjoySystem system) {
		super(system);
	}
	
	public void run() {
		getSystem().showOffers();
	}
}
