package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flyer to show: the first one this user has not redeemed, its image of the size given.
 */
public class FlyerImageRequest extends Request<FlyerData> {

    @Override
    protected String getRoute() {
        return "flyer";
    }

    public void setSize(int width, int height) {
        // The wanted size goes to the request's own image size setting.
        setImageSize(width, height);
    }

    @Override
    protected FlyerData parse(JSONObject answer) throws JSONException {
        return new FlyerData(answer);
    }
}
