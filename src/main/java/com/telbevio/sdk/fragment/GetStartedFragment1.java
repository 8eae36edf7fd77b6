/*
 * First Get Started step. It inflates "get_started1" and fills its "gs_step1_bg" view with the
 * "step_1" drawable. BitmapUtil.decodeScaled decodes it against the display's pixel width and
 * height, using the decodeOptions inherited from the base fragment.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.BitmapUtil;
import com.telbevio.sdk.ResourceHelper;

/**
 * Represents the first step of the Get Started.
 */
public class GetStartedFragment1 extends GetStartedBaseFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Context context = getActivity();
		// getDisplayMetrics reads from the attached activity's window, which is available during
		// onCreateView.
		DisplayMetrics metrics = getDisplayMetrics();
		
		View content = inflater.inflate(
				ResourceHelper.getLayoutId(context,
						"get_started1"),
				container, false);
		
		View back = content.findViewById(ResourceHelper.getId(context, 
				"gs_step1_bg"));
		Bitmap resultBitmap = BitmapUtil.decodeScaled(
				getResources(), 
				metrics.widthPixels, metrics.heightPixels, 
				ResourceHelper.getDrawableId(getActivity(), "step_1"),
				decodeOptions);
		// Using the context's resources gives the drawable the display density.
		back.setBackgroundDrawable(new BitmapDrawable(context.getResources(), resultBitmap));
		
		return content;
	}
}
