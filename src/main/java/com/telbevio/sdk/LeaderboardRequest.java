/*
 * Builds the leaderboard request: the entry count and avatar size go into the parameters, the
 * route is leaderboard, and the answer's users array becomes a list of entries in server order.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users with the most points, first the best, their avatars of the size given.
 */
public class LeaderboardRequest extends Request<List<LeaderboardEntry>> {

    public LeaderboardRequest(int count, BannerSize imageSize) {
        put("count", count);
        setImageSize(imageSize);
    }

    @Override
    protected String getRoute() {
        return "leaderboard";
    }

    @Override
    protected List<LeaderboardEntry> parse(JSONObject answer) throws JSONException {
        List<LeaderboardEntry> users = new ArrayList<LeaderboardEntry>();
        // A missing users array throws JSONException; an empty one gives an empty list.
        JSONArray array = answer.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            users.add(new LeaderboardEntry(array.getJSONObject(i)));
        }
        return users;
    }
}
