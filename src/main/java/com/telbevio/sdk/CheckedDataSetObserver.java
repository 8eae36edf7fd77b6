/*
 * After the sort options' adapter reports a change, walks the list's child rows. It checks each
 * row's Down or Up radio button to match its option's direction.
 */
package com.telbevio.sdk;

import android.database.DataSetObserver;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.telbevio.sdk.ui.DualCheckedListView;

/**
 * Shows each sort row's direction in its Down and Up buttons when the options change.
 */
public class CheckedDataSetObserver extends DataSetObserver {

    private final DualCheckedListView list;

    public CheckedDataSetObserver(DualCheckedListView list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        ListAdapter adapter = list.getAdapter();
        // Only rows that exist as child views can be updated, and the child count may be above or
        // below the item count.
        int count = Math.min(list.getChildCount(), adapter.getCount());
        for (int i = 0; i < count; i++) {
            // Child i is read as the row of item i.
            RadioGroup group = (RadioGroup) list.getChildAt(i)
                    .findViewById(DualCheckedListView.getGroupId(list));
            int direction = ((SortOption) adapter.getItem(i)).direction;
            if (direction == SortOption.DOWN) {
                group.check(DualCheckedListView.getDownId(list));
            } else if (direction == SortOption.UP) {
                group.check(DualCheckedListView.getUpId(list));
            } else {
                // Any other value, such as SortOption.NONE, leaves both buttons unchecked.
                group.clearCheck();
            }
        }
    }
}
