/*
 * Binds each SortOption to a row inflated from the filter_sort_item layout: the option's label
 * goes to a text view and its direction to a radio group, with the Down button for DOWN, the Up
 * button for UP and no button for NONE. Rows are reused when the list hands back an old view, so
 * every call sets the label and the check again.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.locale.InflaterFactory;

import java.util.List;

/**
 * The sort rows of the filter screen: each option's label and its Down and Up buttons, the
 * option's direction checked.
 */
public class SortingAdapter extends ArrayAdapter<SortOption> {

    public SortingAdapter(Context context, OfferFilterActivity activity, int resource, List<SortOption> options) {
        super(context, resource, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        View view = convertView;
        if (view == null) {
            // Inflated without attaching to the parent, as a list row must be, and only when there
            // is no row to reuse.
            view = InflaterFactory.getInflater(context)
                    .inflate(ResourceHelper.getLayoutId(context, "filter_sort_item"), parent, false);
        }
        SortOption option = getItem(position);
        ((TextView) view.findViewById(ResourceHelper.getId(context, "offerFilterSortLabel"))).setText(option.label);
        RadioGroup group = (RadioGroup) view.findViewById(ResourceHelper.getId(context, "offerFilterSortGroup"));
        if (option.direction == SortOption.DOWN) {
            group.check(ResourceHelper.getId(context, "offerFilterSortDown"));
        } else if (option.direction == SortOption.UP) {
            group.check(ResourceHelper.getId(context, "offerFilterSortUp"));
        } else {
            // Clearing is needed for NONE because a reused row may still show the check of the
            // option it last held.
            group.clearCheck();
        }
        return view;
    }
}
