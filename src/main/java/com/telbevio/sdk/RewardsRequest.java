/*
 * Requests a page of the user's coupons from the "rewards" route, sending the page size and the id
 * of the last coupon already held. The answer's "rewards" array becomes Reward objects in array
 * order.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's coupons: those after the last id given.
 */
public class RewardsRequest extends Request<List<Reward>> {

    public RewardsRequest(int limit, Integer lastId) {
        put("limit", limit);
        put("last_id", lastId);
    }

    @Override
    protected String getRoute() {
        return "rewards";
    }

    @Override
    protected List<Reward> parse(JSONObject answer) throws JSONException {
        List<Reward> rewards = new ArrayList<Reward>();
        JSONArray array = answer.getJSONArray("rewards");
        for (int i = 0; i < array.length(); i++) {
            rewards.add(new Reward(array.getJSONObject(i)));
        }
        return rewards;
    }
}
