package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The points of whoever uses the SDK on this device.
 */
public class PointsRequest extends Request<Integer> {

    @Override
    protected String getRoute() {
        return "points";
    }

    @Override
    protected Integer parse(JSONObject answer) throws JSONException {
        return keep(answer);
    }

    /** The answer's points, kept as the ones last heard. */
    static int keep(JSONObject answer) throws JSONException {
        // A missing or non-numeric points field fails with JSONException before anything is
        // stored. The points/add request in RequestManager shares this method.
        int points = answer.getInt("points");
        AuthSession.setPoints(points);
        return points;
    }
}
