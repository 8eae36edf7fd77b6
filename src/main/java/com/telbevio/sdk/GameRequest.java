/*
 * Asks the game route for one game by id and builds a Game from the answer object.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game with all its details.
 */
public class GameRequest extends Request<Game> {

    public GameRequest(int id) {
        put("id", id);
    }

    @Override
    protected String getRoute() {
        return "game";
    }

    @Override
    protected Game parse(JSONObject answer) throws JSONException {
        return new Game(answer);
    }
}
