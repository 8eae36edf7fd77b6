/*
 * Rows of a CompoundListView that act as checkboxes: only the click listener changes, flipping the
 * tapped view's checked state before reporting the tap with the position stored in its tag.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A list of checkable rows, any number checked: a tap toggles the row and is reported.
 */
public class CheckedListView extends CompoundListView {

    public CheckedListView(Context context) {
        super(context);
    }

    public CheckedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View.OnClickListener createItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Checkable) view).toggle();
                // Toggled first, so the item listener already sees the new state; the tapped view
                // must implement Checkable or the cast throws.
                performItemClick(view, (Integer) view.getTag());
            }
        };
    }
}
