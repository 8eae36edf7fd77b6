package com.telbevio.sdk;

import android.view.View;
import android.widget.CheckedTextView;

import com.telbevio.sdk.ui.RadioListView;

/**
 * Checks the tapped row of a RadioListView, and only it, then reports the tap.
 */
public class RadioClickListener implements View.OnClickListener {

    private final RadioListView list;

    public RadioClickListener(RadioListView list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        // Each row's tag must be its Integer position.
        int position = (Integer) view.getTag();
        RadioListView.setCheckedIndex(list, position);
        // Compares child index with row position, so child i must show row i.
        for (int i = 0; i < list.getChildCount(); i++) {
            ((CheckedTextView) list.getChildAt(i)).setChecked(i == position);
        }
        // Reported after the check marks change, so the item click sees the new choice.
        list.performItemClick(view, position);
    }
}
