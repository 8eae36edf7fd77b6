/*
 * Holds one real-money purchase: a payment id, a price and a currency code, plus the time the
 * object was created. RealPaymentMetric keeps lists of these per product and writes their fields
 * to JSON.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

public class RealPaymentData implements Serializable {
    private String paymentId;
    private float inAppPrice;
    private String inAppCurrencyISOCode;
    private long timestamp;

    public RealPaymentData(String paymentId, float inAppPrice, String inAppCurrencyISOCode) {
        this.paymentId = paymentId;
        this.inAppPrice = inAppPrice;
        this.inAppCurrencyISOCode = inAppCurrencyISOCode;
        // The timestamp is taken when the object is built, not passed in by the caller.
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public String getInAppCurrencyISOCode() {
        return inAppCurrencyISOCode;
    }

    public float getInAppPrice() {
        return inAppPrice;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
