package com.telbevio.sdk.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telbevio.sdk.OfferRequest;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.RewardsSliderListener;

/**
 * Represents the featured rewards slider list.
 */
public class FeaturedRewardsFragment extends Fragment {

	/**
	 * Defines the attributes from the style resource.
	 */
	private static final String[] styleAttributes = {
		"backgroundColor",
		"offerTitleColor",
		"backgroundCompat"
	};
	
	/** 
	 * Holds the layout of the offers slider. 
	 */
	private LinearLayout sliderLayout;
	
	/** 
	 * The progress bar while data is loading. 
	 */
	private ProgressBar progressBar;
	
	/**
	 * The background drawable of the view.
	 */
	private Drawable backgroundDrawable;
	
	/**
	 * The background color if not default.
	 */
	private int backgroundColor = Color.WHITE;
	
	/**
	 * Holds the color of the offer title.
	 */
	private int offerTitleColor = Color.WHITE;

	/**
	 * Gets the slider layout of the given fragment.
	 */
	public static LinearLayout getSliderLayout(FeaturedRewardsFragment fragment) {
		return fragment.sliderLayout;
	}

	/**
	 * Gets the progress bar of the given fragment.
	 */
	public static ProgressBar getProgressBar(FeaturedRewardsFragment fragment) {
		return fragment.progressBar;
	}

	/**
	 * Gets the offer title color of the given fragment.
	 */
	public static int getOfferTitleColor(FeaturedRewardsFragment fragment) {
		return fragment.offerTitleColor;
	}
	
	/**
	 * Reads the three optional style attributes from the fragment's XML tag. Attributes that are
	 * absent keep their WHITE or null defaults.
	 */
	@Override
	public void onInflate(final Activity activity, final AttributeSet attrs,
			final Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		
		TypedArray attributes = 
				activity.obtainStyledAttributes(attrs, 
						ResourceHelper.getAttributeIds(activity, styleAttributes));
		int count = attributes.getIndexCount();
		for (int i = 0; i < count; i++) {
			// getIndex returns a position in the array passed to obtainStyledAttributes. Cases 0,
			// 1 and 2 therefore depend on the order of styleAttributes: backgroundColor,
			// offerTitleColor, backgroundCompat. Reordering that array changes which field gets
			// which value.
			int attr = attributes.getIndex(i);
			switch (attr) {
				case 0:
					backgroundColor = attributes.getColor(attr, Color.WHITE);
					break;
				
				case 1:
					offerTitleColor = attributes.getColor(attr, Color.WHITE);
					break;
					
				case 2:
					backgroundDrawable = attributes.getDrawable(attr);
					break;
					
				default:
					// do nothing
					break;
			}
		}
		
		// The TypedArray must be recycled once reading is done and must not be used afterwards.
		attributes.recycle();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		
		View content = inflater.inflate(
				ResourceHelper.getLayoutId(context,
						"featured_rewards_fragment"),
				container, false);
		sliderLayout = (LinearLayout) content.findViewById(
				ResourceHelper.getId(context, 
						"mainFeaturedOffersSlider"));
		progressBar = (ProgressBar) content.findViewById(
				ResourceHelper.getId(context, 
						"mainFeaturedProgress"));
		
		// A backgroundCompat drawable takes precedence, and backgroundColor is used only when no
		// drawable was given.
		if (backgroundDrawable != null) {
			content.setBackgroundDrawable(backgroundDrawable);
		} else {
			content.setBackgroundColor(backgroundColor);
		}

		return content;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		FragmentActivity context = getActivity();
		
		// The request is sent on every start, so offers are reloaded each time the fragment
		// becomes visible. The RewardsSliderListener receives this fragment and the activity.
		OfferRequest request = new OfferRequest(10, 0);
		// Images are requested at a size of 180 x 144.
		request.setImageSize(180, 144);
		request.setListener(new RewardsSliderListener(this, context));
		
		RequestManager.getInstance().execute(request);
	}

	/**
	 * Sets the color of the offer title
	 * 
	 * @param color The title offer title color to be set.
	 */
	public final void setOfferTitleColor(final int color) {
		// This only changes the stored value. It affects offers rendered after the call, since the
		// listener reads it through getOfferTitleColor.
		offerTitleColor = color;
	}
}
