/*
 * Base for Tapjoy requests: holds the owning system, a name, a currency name and a multiplier, and
 * reports every request as consumable under the tapjoy system name.
 */
package com.norrivik.payment.tapjoy;

import com.norrivik.payment.interfaces.IRequest;

public abstract class TapjoyRequest implements IRequest {
	private final TapjoySystem system;
	private String name;
	private String currencyName;
	/**
	 * Stays 0 until setMultiplier is called; the builder never sets it.
	 */
	private float multiplier;
	
	@Override
	public boolean isConsumable() {
		return true;
	}

	public TapjoyRequest(TapjoySystem system) {
		this.system = system;
	}

	public TapjoySystem getSystem() {
		return system;
	}
	
	public String getName() {
		return name;
	}

	public TapjoyRequest setName(String name) {
		this.name = name;
		return this;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public TapjoyRequest setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
		return this;
	}

	@Override
	public float getMultiplier() {
		return multiplier;
	}

	@Override
	public IRequest setMultiplier(float multiplier) {
		this.multiplier = multiplier;
		return this;
	}


	@Override
	public String getPaymentSystemName() {
		return TapjoySystem.SYSTEM_NAME;
	}

	/**
	 * No item id by default; TapjoyListenerRequest overrides this to return its currency name.
	 */
	@Override
	public String getSku() {
		return null;
	}
	
	
}
