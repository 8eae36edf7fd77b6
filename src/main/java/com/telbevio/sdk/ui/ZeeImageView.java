/*
 * A PendingImageView variant whose only change is the layout it inflates, chosen by returning a
 * different name from getLayoutName.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ZeeImageView extends PendingImageView {
	
	

	public ZeeImageView(Context context) {
		super(context);
	}

	public ZeeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final String getLayoutName() {
		return "zee_image_view";
	}
}
