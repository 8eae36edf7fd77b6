/*
 * Base for paged offer requests: the constructor puts limit and offset into the parameters, and
 * parse turns the answer's offers array into Offer objects in server order; subclasses give the
 * route.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of offers from one of the offer routes.
 */
abstract class OfferListRequest extends Request<List<Offer>> {

    OfferListRequest(int limit, int offset) {
        put("limit", limit);
        put("offset", offset);
    }

    @Override
    protected List<Offer> parse(JSONObject answer) throws JSONException {
        List<Offer> offers = new ArrayList<Offer>();
        JSONArray array = answer.getJSONArray("offers");
        for (int i = 0; i < array.length(); i++) {
            offers.add(new Offer(array.getJSONObject(i)));
        }
        return offers;
    }
}
