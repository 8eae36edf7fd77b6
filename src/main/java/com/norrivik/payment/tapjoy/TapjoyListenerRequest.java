package com.norrivik.payment.tapjoy;

/**
 * A placeholder request that stays queued so that a later points failure has a name to report.
 */
public class TapjoyListenerRequest extends TapjoyRequest {
	public TapjoyListenerRequest(TapjoySystem system) {
		super(system);
	}

	@Override
	public void run() {
		// Nothing to do: the request only stays in the queue so that
		// errors can later be reported under its name
	}

	@Override
	public String getPaymentSystemName() {
		return TapjoySystem.SYSTEM_NAME;
	}

	/**
	 * The SKU is the currency name, which is what TapjoyListenerRequestFilter matches on.
	 */
	@Override
	public String getSku() {
		return super.getCurrencyName();
	}
	
	
}
