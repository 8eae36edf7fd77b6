/*
 * Stand-in for the Parse SDK's object (the Parse service is shut down): saved objects are kept in
 * the Parse stand-in's store under their class and id. Saving with an id updates the kept object
 * with the fields put; saving without one creates it. Callbacks run at once.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class ParseObject {
    private final String className;
    private String objectId;
    final JSONObject fields = new JSONObject();

    public ParseObject(String className) {
        this.className = className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Object get(String key) {
        return fields.opt(key);
    }

    public void saveInBackground(SaveCallback callback) {
        ParseException error = null;
        JSONObject stored = new JSONObject();
        if (objectId != null) {
            stored = Parse.load(className + "/" + objectId);
            if (stored == null) {
                error = new ParseException(ParseException.OBJECT_NOT_FOUND, "no " + className + " " + objectId);
            }
        }
        if (error == null) {
            try {
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    stored.put(key, fields.get(key));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (objectId == null) {
                objectId = UUID.randomUUID().toString();
            }
            Parse.save(className + "/" + objectId, stored);
        }
        if (callback != null) {
            callback.done(error);
        }
    }
}
