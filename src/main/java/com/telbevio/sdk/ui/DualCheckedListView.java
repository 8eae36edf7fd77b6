package com.telbevio.sdk.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.telbevio.sdk.CheckedDataSetObserver;
import com.telbevio.sdk.CheckedItemClickListener;

/**
 * List view that keeps three checked item ids; the observer and click listener read them through
 * the static accessors.
 */
public class DualCheckedListView extends CompoundListView {
    private int firstCheckedId;
    private int secondCheckedId;
    private int thirdCheckedId;
    private final DataSetObserver checkedObserver = new CheckedDataSetObserver(this, (byte) 0);

    public static int getFirstCheckedId(DualCheckedListView view) {
        return view.firstCheckedId;
    }

    public static int getSecondCheckedId(DualCheckedListView view) {
        return view.secondCheckedId;
    }

    public static int getThirdCheckedId(DualCheckedListView view) {
        return view.thirdCheckedId;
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
    public void setCheckedItemIds(int id1, int id2, int id3) {
        firstCheckedId = id1;
        secondCheckedId = id2;
        thirdCheckedId = id3;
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
        return new CheckedItemClickListener(this, (byte) 0);
    }
}
