/*
 * Runs by asking its system for the current point total, passing on whether a failed fetch should
 * be reported.
 */
package com.norrivik.payment.tapjoy;

public class TapjoyRefreshRequest extends TapjoyRequest {
	/**
	 * Defaults to false, so failures are reported unless the builder sets the flag.
	 */
	private boolean ignoreErrors = false;

	public TapjoyRefreshRequest(TapjoySystem system) {
		super(system);
	}

	@Override
	public void run() {
		getSystem().getPoints(ignoreErrors);
	}
	
	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	public TapjoyRefreshRequest setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
		return this;
	}
}
