/*
 * Holds one in-game purchase: id, type, amount, price and price currency as given, plus a
 * timestamp taken from DeviceUtils. No setters exist, so values stay as constructed, and
 * InGamePurchaseMetric reads them through the getters when serializing.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

public class InGamePurchaseData implements Serializable {

	private String purchaseId;
	private String purchaseType;
	private int purchaseAmount;
    private String purchasePriceCurrency;
	private float purchasePrice;
	private long timestamp;

	public InGamePurchaseData(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice, String purchasePriceCurrency) {
		this.purchaseId = purchaseId;
		this.purchaseType = purchaseType;
		this.purchaseAmount = purchaseAmount;
		this.purchasePrice = purchasePrice;
		this.purchasePriceCurrency = purchasePriceCurrency;
		// The timestamp is fixed here, so it records creation time, not the time the purchase is
		// serialized.
		timestamp = DeviceUtils.getCurrentUnixTime();
	}

	public int getPurchaseAmount() {
		return purchaseAmount;
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public float getPurchasePrice() {
		return purchasePrice;
	}

	public String getPurchasePriceCurrency() {
		return purchasePriceCurrency;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
