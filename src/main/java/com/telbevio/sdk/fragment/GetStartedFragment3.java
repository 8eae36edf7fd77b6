/*
 * Third Get Started step. Like the first two, it decodes "step_3" scaled to the display onto its
 * "gs_step3_bg" view. It also forwards taps on its "button_tap" view to the hosting activity.
 * onAttach requires that activity to implement ClickCallback and keeps it as the tap target, and
 * onClick passes the clicked view on.
 */
package com.telbevio.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.BitmapUtil;
import com.telbevio.sdk.ClickCallback;
import com.telbevio.sdk.ResourceHelper;

/**
 * Represents the third step of the Get Started.
 */
public class GetStartedFragment3 extends GetStartedBaseFragment implements View.OnClickListener {

	/**
	 * Holds the step tap listener callback.
	 */
	private ClickCallback stepTapListener;
	
	@Override
	public void onClick(final View view) {
		// stepTapListener is only null before onAttach has run.
		if (stepTapListener != null) {
			stepTapListener.onViewClicked(view);
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		// Checking at attach time exposes a host without ClickCallback immediately, not on the
		// first tap.
		if (activity instanceof ClickCallback) {
			stepTapListener = (ClickCallback) activity;
		} else {
			throw new IllegalArgumentException(activity.getClass().getName()
					+ " should implement " + ClickCallback.class.getName());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Context context = getActivity();
		
		View content = inflater.inflate(
				ResourceHelper.getLayoutId(context,
						"get_started3"),
				container, false);

		View tapButton = content.findViewById(ResourceHelper.getId(context, 
				"button_tap"));
		// The fragment itself listens, so taps go through onClick and on to the activity's
		// callback.
		tapButton.setOnClickListener(this);
		
		// Metrics are read after the button is wired; the order does not affect either step.
		DisplayMetrics metrics = getDisplayMetrics();
		View bg = content.findViewById(ResourceHelper.getId(context, "gs_step3_bg"));
		Bitmap resultBitmap = BitmapUtil.decodeScaled(
				getResources(), 
				metrics.widthPixels, metrics.heightPixels, 
				ResourceHelper.getDrawableId(getActivity(), "step_3"),
				decodeOptions);
		bg.setBackgroundDrawable(new BitmapDrawable(context.getResources(), resultBitmap));
		
		return content;
	}
}
