package com.norrivik.engine.ads;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.mopub.custom.InMobiMopubCustomEvent;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Natives;
import com.norrivik.engine.R;
import com.norrivik.engine.ads.adapter.ChartboostAdapter;
import com.norrivik.engine.mopub.MoPubInterstitialAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The ad classes as the engine drives them: created with EngineActivity.getInstance(), results through natives. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<EngineActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        // Recording starts before setup, so lines printed while the activity starts are kept too,
        // and lines from an earlier test are cleared.
        Natives.record();
        controller = Robolectric.buildActivity(EngineActivity.class).setup();
        // The ad classes are built with the static instance rather than controller.get(), as the
        // engine does.
        activity = EngineActivity.getInstance();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; delayed tasks wait until the
        // looper's clock reaches them.
        shadowOf(getMainLooper()).idle();
    }

    /** The native lines that start with prefix. */
    private static List<String> events(String prefix) {
        // Keeps the recorded order, which the assertions compare exactly.
        List<String> events = new ArrayList<String>();
        for (String line : Natives.lines()) {
            if (line.startsWith(prefix)) events.add(line);
        }
        return events;
    }

    @Test
    public void zoneInterstitialLoadsShowsAndIsDismissed() {
        AdManager ads = new AdManager(activity);
        ads.loadAd(AdZones.FREE_ZONE);
        idle();
        // The free zone is available after one idle, while the video zone, never loaded, is not.
        assertTrue(ads.isAvailable(AdZones.FREE_ZONE));
        assertFalse(ads.isAvailable(AdZones.VIDEO_ZONE));

        ads.showAd(AdZones.FREE_ZONE);
        idle();
        // Closing the ad triggers both the dismiss event and a fresh load, which is why event 1
        // appears twice.
        ShadowDialog.getLatestDialog().onBackPressed(); // the user closes the ad
        idle();
        // loaded, shown, dismissed, then loaded again for the next show
        assertEquals(asList("AdManager.eventHappened(Free, 1)", "AdManager.eventHappened(Free, 3)",
                "AdManager.eventHappened(Free, 5)", "AdManager.eventHappened(Free, 1)"), events("AdManager."));
        ads.onDestroy();
    }

    @Test
    public void failedLoadIsRetried() throws InterruptedException {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the load fails and reports event 2.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdManager ads = new AdManager(activity);
        ads.loadAdAsync("Bonus"); // a zone ad_manager does not list is ignored
        ads.loadAd(AdZones.VIDEO_ZONE);
        idle();
        // Only the video failure is recorded, so the unlisted "Bonus" zone produced no line at
        // all.
        assertEquals(singletonList("AdManager.eventHappened(Video, 2)"), events("AdManager."));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        long end = System.currentTimeMillis() + 5000; // the retry comes after a second
        // The loop ends once a second AdManager line arrives or after 5 s of wall time; each pass
        // advances both real time and looper time by 50 ms, so a retry scheduled on either clock
        // comes due.
        while (events("AdManager.").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(50, MILLISECONDS); // the device's clock goes on too
        }
        assertEquals(asList("AdManager.eventHappened(Video, 2)", "AdManager.eventHappened(Video, 1)"),
                events("AdManager."));
        assertTrue(ads.isAvailable(AdZones.VIDEO_ZONE));
        ads.onDestroy();
    }

    @Test
    public void singleInterstitialReportsEachState() {
        // An interstitial is made directly from a 32-character ad unit id, without AdManager.
        MoPubInterstitialAdapter ad = new MoPubInterstitialAdapter(activity, "0000000000000000000000000000000a");
        ad.loadMoPub();
        idle();
        ad.showMoPub();
        idle();
        // The shown ad is the latest dialog, and clicking the first child of its content view
        // counts as the click (event 4) before back dismisses it.
        Dialog shown = ShadowDialog.getLatestDialog();
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shown.onBackPressed();
        idle();
        // loaded, shown, clicked, dismissed, loaded again
        assertEquals(asList("MoPubInterstitialAdapter.eventHappened(1)", "MoPubInterstitialAdapter.eventHappened(3)",
                "MoPubInterstitialAdapter.eventHappened(4)", "MoPubInterstitialAdapter.eventHappened(5)",
                "MoPubInterstitialAdapter.eventHappened(1)"), events("MoPubInterstitialAdapter."));
        ad.destroy();
    }

    @Test
    public void bannerLoadsInBannerView() {
        final List<MoPubView> loaded = new ArrayList<MoPubView>();
        InMobiMopubCustomEvent banner = new InMobiMopubCustomEvent();
        banner.onCreate(activity, new MoPubView.BannerAdListener() {
            public void onBannerLoaded(MoPubView view) { loaded.add(view); }
            public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) { }
            public void onBannerClicked(MoPubView view) { }
            public void onBannerExpanded(MoPubView view) { }
            public void onBannerCollapsed(MoPubView view) { }
        });
        idle();
        // The banner is placed in the layout's bannerview, and the listener must receive that same
        // view once, holding exactly one child, the ad.
        MoPubView view = (MoPubView) activity.findViewById(R.id.bannerview);
        assertEquals(singletonList(view), loaded);
        assertEquals(1, view.getChildCount());
        banner.onDestroy();
    }

    @Test
    public void chartboostShowsMappedScreensOnly() {
        ChartboostAdapter chartboost = new ChartboostAdapter(activity);
        chartboost.onCreate();
        chartboost.onStart();
        assertFalse(chartboost.showInterstitial("MainMenu")); // nothing cached yet: caches one
        idle();
        assertTrue(chartboost.showInterstitial("MainMenu"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A showing interstitial consumes the back press.
        assertTrue(chartboost.onBackPressed());

        // "Shop" is not a mapped screen, so it is refused twice and the idle between the two calls
        // caches nothing for it.
        assertFalse(chartboost.showInterstitial("Shop"));
        idle();
        assertFalse(chartboost.showInterstitial("Shop"));
        chartboost.onStop();
        chartboost.onDestroy();
    }
}
