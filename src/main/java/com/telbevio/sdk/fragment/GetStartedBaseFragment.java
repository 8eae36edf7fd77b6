package com.telbevio.sdk.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Base fragment which simplifies the implementation of the 
 * Get Started steps.
 */
public class GetStartedBaseFragment extends Fragment {

	/**
	 * The options for the bitmap decoding process.
	 */
	protected BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	/**
	 * Defines the display metrics holder.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Gets the display metrics of the activity's default display.
	 * 
	 * @return {@link DisplayMetrics} Current display metrics.
	 */
	protected final DisplayMetrics getDisplayMetrics() {
		// Needs an attached activity; before onAttach or after onDetach getActivity is null.
		FragmentActivity activity = this.getActivity();
		// The shared DisplayMetrics instance is refilled on every call, and callers get the same
		// object each time.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		return displayMetrics;
	}
	
	@Override
	public LayoutInflater getLayoutInflater(final Bundle savedInstanceState) {
		// Every subclass inflates through the InflaterFactory inflater rather than the default
		// one.
		return InflaterFactory.getInflater(getActivity());
	}
}
