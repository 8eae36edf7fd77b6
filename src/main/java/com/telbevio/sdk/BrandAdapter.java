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
 * The brand rows of the filter screen (and, as TypeAdapter, the type rows), checkable, the chosen
 * ones checked.
 */
public class BrandAdapter<T extends FilterItem> extends ArrayAdapter<T> {

    /**
     * Null until setCheckedItems is called, which reads as nothing checked.
     */
    private List<T> checkedItems;

    public BrandAdapter(Context context, OfferFilterActivity activity, int resource, List<T> items) {
        super(context, resource, items);
    }

    /** The items whose rows show checked; null for none. */
    public void setCheckedItems(List<T> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from filter_check_item.
        CheckedTextView view = (CheckedTextView) convertView;
        if (view == null) {
            view = (CheckedTextView) InflaterFactory.getInflater(getContext())
                    .inflate(ResourceHelper.getLayoutId(getContext(), "filter_check_item"), parent, false);
        }
        T item = getItem(position);
        view.setText(item.name);
        // Rebinding sets the check every time, so recycled rows never keep an old one.
        view.setChecked(checkedItems != null && checkedItems.contains(item));
        return view;
    }
}
