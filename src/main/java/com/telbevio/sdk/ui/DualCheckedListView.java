package com.telbevio.sdk.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.telbevio.sdk.CheckedDataSetObserver;
import com.telbevio.sdk.CheckedItemClickListener;

/**
 * List view that keeps the ids of each row's radio group and of its down and up buttons; the
 * observer and click listener read them through the static accessors.
 */
public class DualCheckedListView extends CompoundListView {
    private int groupId;
    private int downId;
    private int upId;
    private final DataSetObserver checkedObserver = new CheckedDataSetObserver(this);

    public static int getGroupId(DualCheckedListView view) {
        return view.groupId;
    }

    public static int getDownId(DualCheckedListView view) {
        return view.downId;
    }

    public static int getUpId(DualCheckedListView view) {
        return view.upId;
    }

    public DualCheckedListView(Context context) {
        super(context);
    }

    public DualCheckedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DualCheckedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ids are only stored here; nothing is redrawn until the adapter's data changes or an item is
     * clicked.
     */
    public void setCheckedItemIds(int groupId, int downId, int upId) {
        this.groupId = groupId;
        this.downId = downId;
        this.upId = upId;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The one observer leaves the old adapter and watches the new one, if any.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(checkedObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(checkedObserver);
        }
    }

    @Override
    protected final View.OnClickListener createItemClickListener() {
        return new CheckedItemClickListener(this);
    }
}
