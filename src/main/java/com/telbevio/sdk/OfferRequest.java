package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The offers asked for: one offer by its id (with all its details), or a page of the featured
 * offers.
 */
public class OfferRequest extends OfferListRequest {

    private final boolean single;

    public OfferRequest(int id) {
        // A limit of 1 and an offset of 0 are sent along with the id.
        super(1, 0);
        put("id", id);
        single = true;
    }

    public OfferRequest(int limit, int offset) {
        super(limit, offset);
        single = false;
    }

    @Override
    protected String getRoute() {
        return single ? "offer" : "offers/featured";
    }

    @Override
    protected List<Offer> parse(JSONObject answer) throws JSONException {
        // The "offer" route answers with the offer itself, not an "offers" array, so a list of one
        // is built around it.
        return single ? Collections.singletonList(new Offer(answer)) : super.parse(answer);
    }
}
