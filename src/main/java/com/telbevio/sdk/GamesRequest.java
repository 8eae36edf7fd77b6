/*
 * Requests a page of games by limit and offset, e.g. limit 20 and offset 40 for the third page of
 * twenty. It builds one Game per entry of the answer's games array, in order.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the games.
 */
public class GamesRequest extends Request<List<Game>> {

    public GamesRequest(int limit, int offset) {
        put("limit", limit);
        put("offset", offset);
    }

    @Override
    protected String getRoute() {
        return "games";
    }

    @Override
    protected List<Game> parse(JSONObject answer) throws JSONException {
        List<Game> games = new ArrayList<Game>();
        // getJSONArray throws JSONException when the answer lacks games, so no list is returned
        // then.
        JSONArray array = answer.getJSONArray("games");
        for (int i = 0; i < array.length(); i++) {
            games.add(new Game(array.getJSONObject(i)));
        }
        return games;
    }
}
