package com.telbevio.sdk;

import android.app.Activity;
import android.view.View;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the tapped type to the types offers are filtered by, or takes it out; no type left means
 * no type filter (null).
 */
public class TypeItemClickListener implements ItemClickListener {

    private final OfferFilterActivity activity;

    public TypeItemClickListener(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(CompoundListView list, View view, int position) {
        OffersData data = OfferFilterActivity.getOfferData(activity);
        TypeItem type = (TypeItem) list.getAdapter().getItem(position);
        List<TypeItem> types = data.getTypes();
        // With no filter (null) yet, an empty list is started to add to.
        if (types == null) {
            types = new ArrayList<TypeItem>();
        }
        // Removal relies on TypeItem equality. A type already chosen is taken out; otherwise it is
        // added.
        if (!types.remove(type)) {
            types.add(type);
        }
        // A list left empty goes back as null, meaning no type filter.
        data.setTypes(types.isEmpty() ? null : types);
        // Tells the opener that the filter changed.
        activity.setResult(Activity.RESULT_OK);
    }
}
