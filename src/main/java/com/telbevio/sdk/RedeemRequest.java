/*
 * Posts the flyer id and email to "redeem". The answer's body is not read; the result repeats the
 * id and email the request was built with.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * Redeems a flyer: its offer goes to the email given.
 */
public class RedeemRequest extends Request<RedeemedResult> {

    /**
     * Both fields are kept so that parse, which ignores the answer, can still build the result.
     */
    private final int flyerId;
    private final String email;

    public RedeemRequest(int flyerId, String email) {
        this.flyerId = flyerId;
        this.email = email;
        put("flyer_id", flyerId);
        put("email", email);
    }

    @Override
    protected String getRoute() {
        return "redeem";
    }

    @Override
    protected RedeemedResult parse(JSONObject answer) {
        return new RedeemedResult(flyerId, email);
    }
}
