/*
 * Supplies the onboarding ViewPager's pages. getCount fixes their number at three, and getItem
 * creates a new fragment for a position whenever the FragmentPagerAdapter asks for one.
 */
package com.telbevio.sdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbevio.sdk.fragment.GetStartedFragment1;
import com.telbevio.sdk.fragment.GetStartedFragment2;
import com.telbevio.sdk.fragment.GetStartedFragment3;

/**
 * The three pages of the onboarding.
 */
public class OnboardingPagerAdapter extends FragmentPagerAdapter {

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new GetStartedFragment1();
            case 1:
                return new GetStartedFragment2();
            // Any position other than 0 or 1 yields the third page, so getCount must change with
            // any page added here.
            default:
                return new GetStartedFragment3();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
