/*
 * Stand-in for the Parse SDK's query (the Parse service is shut down): looks through the objects
 * of one class kept in the Parse stand-in's store. Callbacks run at once.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Equality is Object.equals on values read back from stored JSON, so a Long 5 misses a stored 5
 * read back as Integer, unlike the Parse service, which compares numbers by value.
 */
public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final Map<String, Object> equal = new HashMap<String, Object>();

    public ParseQuery(String className) {
        this.className = className;
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        equal.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void getFirstInBackground(GetCallback<T> callback) {
        String prefix = className + "/";
        for (String key : Parse.store.getAll().keySet()) {
            JSONObject stored = key.startsWith(prefix) ? Parse.load(key) : null;
            if (stored != null && matches(stored)) {
                ParseObject object = new ParseObject(className);
                object.setObjectId(key.substring(prefix.length()));
                try {
                    for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                        String field = keys.next();
                        object.fields.put(field, stored.get(field));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.done((T) object, null);
                return;
            }
        }
        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query"));
    }

    private boolean matches(JSONObject stored) {
        for (Map.Entry<String, Object> condition : equal.entrySet()) {
            if (!condition.getValue().equals(stored.opt(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
