/*
 * Reads one leaderboard row from server JSON; rank, nick and points are required and throw
 * JSONException when absent, while a missing avatar becomes null.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the leaderboard.
 */
public final class LeaderboardEntry {

    public final int rank;
    public final String nick;
    public final int points;
    public final String avatar;

    LeaderboardEntry(JSONObject json) throws JSONException {
        rank = json.getInt("rank");
        nick = json.getString("nick");
        points = json.getInt("points");
        avatar = json.optString("avatar", null);
    }
}
