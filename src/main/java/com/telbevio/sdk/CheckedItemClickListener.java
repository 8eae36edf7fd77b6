package com.telbevio.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.telbevio.sdk.ui.DualCheckedListView;

/**
 * Sets the sort direction of the row whose Down or Up button was tapped (tapping the direction
 * already set clears it), clears every other option's direction, and marks the filter screen's
 * result as changed.
 */
public class CheckedItemClickListener implements View.OnClickListener {

    private final DualCheckedListView list;

    public CheckedItemClickListener(DualCheckedListView list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        int direction;
        if (view.getId() == DualCheckedListView.getDownId(list)) {
            direction = SortOption.DOWN;
        } else if (view.getId() == DualCheckedListView.getUpId(list)) {
            direction = SortOption.UP;
        } else {
            // A tap from any other view changes nothing.
            return;
        }
        ListAdapter adapter = list.getAdapter();
        // Each button's tag must hold its row position as an Integer.
        SortOption option = (SortOption) adapter.getItem((Integer) view.getTag());
        if (option.direction == direction) {
            direction = SortOption.NONE;
        }
        // All options are cleared, this one included, so at most one option sorts at a time.
        for (int i = 0; i < adapter.getCount(); i++) {
            ((SortOption) adapter.getItem(i)).direction = SortOption.NONE;
        }
        option.direction = direction;
        ((BaseAdapter) adapter).notifyDataSetChanged();
        // RESULT_OK is set on the activity behind the list's context.
        ResourceHelper.getActivity(list.getContext()).setResult(Activity.RESULT_OK);
    }
}
