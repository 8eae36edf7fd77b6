/*
 * Stand-in for the Facebook SDK 3 graph object: a Graph answer's JSON, whose properties are the
 * raw org.json values.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject mJson;

    public GraphObject(JSONObject json) {
        mJson = json;
    }

    public Object getProperty(String name) {
        return mJson.opt(name);
    }
}
