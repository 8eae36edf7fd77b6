package com.telbevio.sdk.locale;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * The inflater the SDK's views and screens inflate their layouts with.
 */
public final class InflaterFactory {

    private InflaterFactory() {
    }

    public static LayoutInflater create(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * Same as create: a plain inflater for the given context, so that context's theme applies.
     */
    public static LayoutInflater getInflater(Context context) {
        return create(context);
    }
}
