/*
 * Asks the "banners" route for banners, sending the count and the image size given. The answer's
 * "banners" array becomes Banner objects in array order, and a missing array throws JSONException.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners scheduled for now, of the size given.
 */
public class ScheduledRequest extends Request<List<Banner>> {

    public ScheduledRequest(int count, BannerSize size) {
        put("count", count);
        setImageSize(size);
    }

    @Override
    protected String getRoute() {
        return "banners";
    }

    @Override
    protected List<Banner> parse(JSONObject answer) throws JSONException {
        List<Banner> banners = new ArrayList<Banner>();
        JSONArray array = answer.getJSONArray("banners");
        for (int i = 0; i < array.length(); i++) {
            banners.add(new Banner(array.getJSONObject(i)));
        }
        return banners;
    }
}
