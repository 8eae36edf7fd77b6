package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.CompoundListView;

/**
 * Hears a tap on a row of a CompoundListView.
 */
public interface ItemClickListener {

    /**
     * The position is the row index in the list's adapter, as passed to its getItem.
     */
    void onItemClick(CompoundListView list, View view, int position);
}
