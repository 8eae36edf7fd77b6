package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

/**
 * The location rows of the filter screen, one of which the list checks.
 */
public class LocationAdapter extends CategoryAdapter<LocationItem> {

    /**
     * Both the context and the filter activity go to CategoryAdapter unchanged.
     */
    public LocationAdapter(Context context, OfferFilterActivity activity, int resource, List<LocationItem> items) {
        super(context, activity, resource, items);
    }
}
