package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys the offer with the user's points; the result is the id of the coupon bought.
 */
public class BuyOfferRequest extends Request<Integer> {

    public BuyOfferRequest(int id) {
        put("id", id);
    }

    @Override
    protected String getRoute() {
        return "buy";
    }

    @Override
    protected Integer parse(JSONObject answer) throws JSONException {
        // PointsRequest.keep runs first, so it sees the answer even when cupon_id is missing and
        // parsing throws.
        PointsRequest.keep(answer);
        return answer.getInt("cupon_id");
    }
}
