/*
 * Keeps the onboarding's radio markers in step with the ViewPager. Only page selection is handled;
 * the scroll callbacks do nothing.
 */
package com.telbevio.sdk;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telbevio.sdk.activity.GetStartedActivity;

/**
 * Checks the marker of the onboarding page shown.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final GetStartedActivity activity;

    public PageChangeListener(GetStartedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        RadioGroup markers = GetStartedActivity.getMarkers(activity);
        // Skips a page that has no marker, e.g. position 3 with three markers. Each child is taken
        // to be a RadioButton, and checking one makes the RadioGroup uncheck the rest.
        if (position < markers.getChildCount()) {
            ((RadioButton) markers.getChildAt(position)).setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
