/*
 * An offer type built from JSON entirely by FilterItem's constructor, adding nothing of its own.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A type of offer.
 */
public final class TypeItem extends FilterItem {

    TypeItem(JSONObject json) throws JSONException {
        super(json);
    }
}
