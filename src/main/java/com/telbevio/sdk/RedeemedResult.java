package com.telbevio.sdk;

/**
 * A flyer redeemed: which one, and the email its offer goes to.
 */
public final class RedeemedResult {

    public final int flyerId;
    public final String email;

    /**
     * Package-private; built from the values a RedeemRequest sent.
     */
    RedeemedResult(int flyerId, String email) {
        this.flyerId = flyerId;
        this.email = email;
    }
}
