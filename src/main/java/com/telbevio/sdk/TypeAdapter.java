package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

/**
 * The type rows of the filter screen, checkable, the chosen types checked.
 */
public class TypeAdapter extends BrandAdapter<TypeItem> {

    /**
     * All the checkable row behaviour comes from BrandAdapter; this only fixes the item type.
     */
    public TypeAdapter(Context context, OfferFilterActivity activity, int resource, List<TypeItem> items) {
        super(context, activity, resource, items);
    }
}
