/*
 * An abstract LinearLayout base that adds nothing of its own; both constructors pass their
 * arguments straight to LinearLayout.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class UpdatedLayout extends LinearLayout {

	public UpdatedLayout(Context context) {
		super(context);
		
	}

	public UpdatedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

}
