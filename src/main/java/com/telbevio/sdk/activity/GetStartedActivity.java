/*
 * Shows an onboarding pager locked to portrait. Its pages come from OnboardingPagerAdapter, and
 * the page markers and skip button are exposed through static getters for other classes. Five
 * seconds after creation an AutoScrollTask is posted to move the pager. Any touch on the pager
 * cancels that task and restores the pager's default scroller, and onDestroy cancels it too. The
 * skip listener serves both the skip button and onViewClicked.
 */
package com.telbevio.sdk.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.SmoothViewPager;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.telbevio.sdk.AutoScrollTask;
import com.telbevio.sdk.ClickCallback;
import com.telbevio.sdk.OnboardingPagerAdapter;
import com.telbevio.sdk.PageChangeListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SkipClickListener;
import com.telbevio.sdk.locale.LocalizedActivity;

public class GetStartedActivity extends LocalizedActivity implements View.OnTouchListener, ClickCallback {
    private SmoothViewPager pager;

    private RadioGroup markers;

    private View skipButton;
    private SkipClickListener skipListener;

    private FragmentPagerAdapter pagerAdapter;

    private Handler handler;
    private AutoScrollTask autoScroll;

    public static RadioGroup getMarkers(GetStartedActivity getStartedActivity) {
        return getStartedActivity.markers;
    }

    public static View getSkipButton(GetStartedActivity getStartedActivity) {
        return getStartedActivity.skipButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate, so the screen starts in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutResource(this, "get_started_pager"));

        // On API level 10 and below, the action bar is hidden; any exception from that is ignored
        // and setup continues.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                getSupportActionBar().hide();
            } catch (Exception ignored) {
            }
        }

        skipListener = new SkipClickListener(this);

        pager = (SmoothViewPager) findViewById(ResourceHelper.getId(this, "pager"));
        markers = (RadioGroup) findViewById(ResourceHelper.getId(this, "gs_markers"));
        skipButton = findViewById(ResourceHelper.getId(this, "skip_button"));
        skipButton.setOnClickListener(skipListener);

        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new OnboardingPagerAdapter(fragmentManager);
        pager.setAdapter(pagerAdapter);
        pager.setOnTouchListener(this);
        pager.setOnPageChangeListener(new PageChangeListener(this));

        // Pages advance on their own until the user touches the pager
        handler = new Handler();
        autoScroll = new AutoScrollTask(pager, handler);
        // The first run comes 5000 ms after creation; whether it posts itself again is up to
        // AutoScrollTask.
        handler.postDelayed(autoScroll, 5000L);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // removeCallbacks drops only a pending post, so a run already executing is not
        // interrupted.
        handler.removeCallbacks(autoScroll);
        pager.setDefaultScroller();
        // Returning false leaves the touch unconsumed, so the pager still handles the swipe.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Untouched, the pager would still be scrolled after the screen is gone.
        handler.removeCallbacks(autoScroll);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Makes the pager query its pages again after a configuration change.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return null;
    }

    @Override
    public final void onViewClicked(View view) {
        // The listener is null only if onCreate has not yet run.
        if (skipListener != null) {
            skipListener.onClick(view);
        }
    }
}
