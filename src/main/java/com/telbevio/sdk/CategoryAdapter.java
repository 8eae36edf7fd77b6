/*
 * Fills a filter list's rows with item names. Each row is a CheckedTextView, inflated from the
 * "filter_radio_item" layout through InflaterFactory or reused when the list recycles one.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.locale.InflaterFactory;

import java.util.List;

/**
 * The category rows of the filter screen (and, as LocationAdapter, the location rows), one of which
 * the list checks.
 */
public class CategoryAdapter<T extends FilterItem> extends ArrayAdapter<T> {

    public CategoryAdapter(Context context, OfferFilterActivity activity, int resource, List<T> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from this adapter and is a CheckedTextView.
        CheckedTextView view = (CheckedTextView) convertView;
        if (view == null) {
            view = (CheckedTextView) InflaterFactory.getInflater(getContext())
                    .inflate(ResourceHelper.getLayoutId(getContext(), "filter_radio_item"), parent, false);
        }
        // Only the text is set here; the adapter never sets the check state.
        view.setText(getItem(position).name);
        return view;
    }
}
