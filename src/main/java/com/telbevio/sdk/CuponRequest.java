package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's coupons with all its details.
 */
public class CuponRequest extends Request<Cupon> {

    /**
     * The coupon is asked for by its id, sent under the key "id".
     */
    public CuponRequest(int id) {
        put("id", id);
    }

    @Override
    protected String getRoute() {
        return "cupon";
    }

    @Override
    protected Cupon parse(JSONObject answer) throws JSONException {
        return new Cupon(answer);
    }
}
