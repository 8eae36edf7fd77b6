/*
 * Turns every item of a ListAdapter into a child view and stacks them vertically, rebuilding the
 * whole set whenever the adapter is replaced or reports a change. makeChildren asks the adapter
 * for each view, then bind walks that view's tree to give the row and its clickable descendants
 * the position tag and one shared listener. A tap goes through that listener to performItemClick,
 * which forwards it to the ItemClickListener; subclasses change what a tap does by overriding
 * createItemClickListener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.telbevio.sdk.ItemClickListener;

/**
 * A vertical list that lays out one child per adapter item, all at once (for lists short enough
 * to sit in a ScrollView). Each child, and each clickable view inside it, carries its position as
 * its tag and the listener createItemClickListener makes.
 */
public class CompoundListView extends LinearLayout {

    private ListAdapter adapter;
    private ItemClickListener itemClickListener;
    /**
     * Kept in a field so the same instance can be unregistered from an old adapter; a change and
     * an invalidation both rebuild every row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            makeChildren();
        }

        @Override
        public void onInvalidated() {
            makeChildren();
        }
    };

    public CompoundListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CompoundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CompoundListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Detaching from the previous adapter first stops its later changes from rebuilding this
        // list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs even for a null adapter, which just clears the rows.
        makeChildren();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Tells the item listener, if any, that the row at the position was tapped. */
    public void performItemClick(View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position);
        }
    }

    /** The listener each row gets; this one only reports the tap. */
    protected View.OnClickListener createItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performItemClick(view, (Integer) view.getTag());
            }
        };
    }

    private void makeChildren() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        View.OnClickListener listener = createItemClickListener();
        // No view recycling: convertView is always null, so an adapter of 50 items inflates 50
        // children at once, all sharing the single listener made above.
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            bind(child, i, listener);
            addView(child);
        }
    }

    private static void bind(View view, int position, View.OnClickListener listener) {
        view.setTag(position);
        view.setOnClickListener(listener);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClickable(group.getChildAt(i), position, listener);
            }
        }
    }

    /**
     * A clickable view is bound like a row, so its own clickable children are searched too; a
     * non-clickable group is only searched through. For a row at position 2 holding a clickable
     * button inside a plain frame, the row and the button get tag 2 and the listener, the frame
     * gets neither.
     */
    private static void bindClickable(View view, int position, View.OnClickListener listener) {
        if (view.isClickable()) {
            bind(view, position, listener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClickable(group.getChildAt(i), position, listener);
            }
        }
    }
}
