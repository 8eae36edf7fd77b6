/*
 * Second Get Started step. It inflates "get_started2" and sets the "step_2" drawable as the
 * background of its "gs_step2_bg" view. The drawable is decoded by BitmapUtil.decodeScaled to the
 * current display's pixel size, sharing the base fragment's decodeOptions.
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
 * Represents the second step of the Get Started fragments.
 */
public class GetStartedFragment2 extends GetStartedBaseFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Context context = getActivity();
		// The width and height passed below come from here, such as 1080 by 1920 on a portrait
		// screen.
		DisplayMetrics metrics = getDisplayMetrics();
		
		View content = inflater.inflate(
				ResourceHelper.getLayoutId(context,
						"get_started2"),
				container, false);
		
		View backgroundView = content.findViewById(ResourceHelper.getId(context,
				"gs_step2_bg"));
		Bitmap resultBitmap = BitmapUtil.decodeScaled(
				getResources(), 
				metrics.widthPixels, metrics.heightPixels, 
				ResourceHelper.getDrawableId(getActivity(), "step_2"),
				decodeOptions);
		// The bitmap is wrapped with the context's resources so it is scaled for the display
		// density.
		backgroundView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), resultBitmap));
		
		return content;
	}
}
