/*
 * A list of CheckedTextView rows in which at most one index is remembered as checked, with -1
 * meaning none. Clicks go to a RadioClickListener built for this list, and each layout pass checks
 * the stored row again.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import com.telbevio.sdk.RadioClickListener;

public class RadioListView extends CompoundListView {
	
	private int checkedIndex = -1;
	

	public RadioListView(Context context) {
		super(context);
	}

	public RadioListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static int getCheckedIndex(RadioListView view) {
		return view.checkedIndex;
	}

	public static void setCheckedIndex(RadioListView view, int checkedIndex) {
		view.checkedIndex = checkedIndex;
	}

	@Override
	protected final View.OnClickListener createItemClickListener() {
		return new RadioClickListener(this);
	}
	
	public void setItemChecked(int position, boolean value) {
		// Any negative position, or the checked one unchecked, is stored as -1; unchecking
		// another position changes nothing.
		if (value || position == checkedIndex) {
			// Example: after setItemChecked(3, true), a call to setItemChecked(1, false) leaves 3
			// stored, while setItemChecked(3, false) stores -1.
			checkedIndex = position < 0 || !value ? -1 : position;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// getChildAt returns null for -1 or any index past the last child, so in that case no row
		// is checked.
		final CheckedTextView v = (CheckedTextView)getChildAt(checkedIndex);
		
		if (v != null) {
			v.setChecked(true);
		}
	}

}
