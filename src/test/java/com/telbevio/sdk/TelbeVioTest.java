/*
 * Exercises the SDK through ZeeApplication under Robolectric, with one server shared by the whole
 * class. Robolectric builds a fresh application for each test, and its start authorizes the device
 * against the server that setUp has just reset, so each test begins with one registered device.
 * Tests check the network side through what the server recorded (await, devices, money). They
 * check the Android side through Robolectric shadows: the main looper's scheduled messages,
 * started activities, toasts and the connectivity state. The test that stops the main port
 * restores it in a finally block, since the server outlives the test.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ListView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.server.TelbeVioServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's public API in a host app: ZeeApplication started against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class TelbeVioTest {

    private static TelbeVioServer server;
    private ZeeApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TelbeVioServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        app = (ZeeApplication) RuntimeEnvironment.getApplication();
        Waiting.until(TelbeVio::isAuthorized);
    }

    @Test
    public void startAuthorizesTheDeviceAndSchedulesTheDailySync() throws Exception {
        assertEquals(1, server.devices().size());
        assertEquals("telbevio-app-id", server.devices().get(0).appId);
        // never synced: the sync runs at once, then again a day later
        Waiting.until(() -> ZeeApplication.getManager().getStats(RequestManager.getUserId()).getLastUpdate() > 0);
        assertEquals(1, server.await("points", 1).size());
        // This is the time left until the next task on the main looper, and it must fall within
        // the last minute before 24 h, that is 86,340,000 < nextSync <= 86,400,000 ms.
        long nextSync = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(nextSync > 86400000L - 60000 && nextSync <= 86400000L);
    }

    /** A refresh (as at a login) reschedules the daily sync: one stays pending, not one per refresh. */
    @Test
    public void refreshKeepsOneDailySync() throws Exception {
        Waiting.until(() -> ZeeApplication.getManager().getStats(RequestManager.getUserId()).getLastUpdate() > 0);
        app.requestRefresh();
        // Running what is due first leaves only future messages in the queue, so the count below
        // sees pending syncs alone.
        shadowOf(Looper.getMainLooper()).idle();
        int syncs = 0;
        // The queue keeps pending messages as a linked list in private fields, read here by
        // reflection; the loop counts those whose what is 18901, and exactly one must remain after
        // the refresh.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            syncs += m.what == 18901 ? 1 : 0;
        }
        assertEquals(1, syncs);
    }

    @Test
    public void startWithoutTheAppIdInTheManifestFails() {
        // Removing the key from the package info Robolectric holds makes the meta-data lookup
        // miss. onCreate is then called again by hand, and fail() is reached only if it returns
        // without throwing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.telbevio.sdk.applicationId");
        try {
            app.onCreate();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("com.telbevio.sdk.applicationId"));
        }
    }

    @Test
    public void pointsSentAreReadBack() throws Exception {
        TelbeVio.sendPoints(1, 120);
        TelbeVio.sendPoints(2, 45);
        assertEquals(2, new JSONObject(server.await("points/add", 2).get(1).body).getInt("level"));
        Waiting.until(() -> TelbeVio.getPoints() == 165);
        assertEquals(165, server.devices().get(0).account.points);
    }

    @Test
    public void moneyStatisticsReachTheServer() throws Exception {
        TelbeVio.sendMoneyStatistics("gems_small", 0.99);
        server.await("money", 1);
        assertEquals("gems_small", server.money().get(0).productId);
        assertEquals(0.99, server.money().get(0).price, 0);
    }

    @Test
    public void homeScreenOpensOrTellsThereIsNoConnection() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TelbeVio.displaySdkHomeScreen(host);
        assertEquals(EntryActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // With no active network the SDK starts nothing. getNextStartedActivity consumes each
        // started intent, so null here means no new start after the first one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TelbeVio.displaySdkHomeScreen(host);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        assertEquals(ResourceHelper.getString(app, "toast_cant_connect_to_zee"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entryActivityIsTheOffersList() throws Exception {
        server.addOffer("Cinema ticket");
        assertEquals(FeaturedOffersActivity.class, TelbeVio.getEntryActivityClass());
        Activity offers = Robolectric.buildActivity(TelbeVio.getEntryActivityClass().asSubclass(Activity.class)).setup().get();
        ListView list = offers.findViewById(ResourceHelper.getId(offers, "featuredList"));
        Waiting.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Cinema ticket", ((Offer) list.getAdapter().getItem(0)).getTitle());
    }

    /** A request the server refuses tells its callback the server's message. */
    @Test
    public void refusedRequestReportsTheServersError() throws Exception {
        final String[] heard = new String[1];
        // The device is authorized but no user has signed in, so the server refuses the profile
        // request and its message must reach onFailure unchanged.
        AuthManager.getInstance().loadProfile(new RequestCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                heard[0] = "success";
            }

            @Override
            public void onFailure(String error) {
                heard[0] = error;
            }
        });
        Waiting.until(() -> heard[0] != null);
        assertEquals("not logged in", heard[0]);
    }

    @Test
    public void requestsGoToTheAlternatePortWhenTheMainOneIsDown() throws Exception {
        server.stopMainPort();
        try {
            TelbeVio.sendPoints(1, 10);
            Waiting.until(() -> TelbeVio.getPoints() == 10);
        } finally {
            // Restarting in finally keeps the shared server usable for later tests even when the
            // wait fails.
            server.startMainPort();
        }
    }

    /** The refresh finds the server has forgotten the device (here, all of it) and authorizes it again. */
    @Test
    public void refreshAuthorizesAgainADeviceTheServerForgot() throws Exception {
        // The old token is kept so that the wait can tell when a new one has replaced it; the new
        // token must be the one the server issued to its only device.
        String token = AuthSession.getDeviceToken();
        server.reset();
        app.requestRefresh();
        Waiting.until(() -> server.devices().size() == 1);
        Waiting.until(() -> !token.equals(AuthSession.getDeviceToken()) && TelbeVio.isAuthorized());
        assertEquals(server.devices().get(0).token, AuthSession.getDeviceToken());
    }

    @Test
    public void connectionBackAuthorizesADeviceNotYetAuthorized() throws Exception {
        // Clearing the token makes the SDK treat the device as not authorized, and the
        // connectivity broadcast then triggers authorization.
        AuthSession.setDeviceToken(null);
        assertFalse(TelbeVio.isAuthorized());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Waiting.until(TelbeVio::isAuthorized);
        // The server still holds the device authorized at start-up, so a second authorization
        // makes two.
        assertEquals(2, server.devices().size());
    }

    /** Images come decoded for the size asked, and once in the memory cache are not fetched again. */
    @Test
    public void imageIsDecodedForTheSizeAskedAndCached() throws Exception {
        TelbeVioServer.Offer offer = server.addOffer("Cinema ticket");
        // The URL asks for 400 by 400 but the options ask for 100 by 100, and the bitmap comes out
        // 100 wide, so decoding follows the options.
        String url = server.url() + "img/offer/" + offer.id + "/1?w=400&h=400";
        ImageLoadOptions options = new ImageLoadOptions();
        options.cacheInMemory = true;
        options.width = 100;
        options.height = 100;
        ImageView view = new ImageView(app);
        ImageLoader.getInstance().displayImage(url, view, options.build(), null);
        Waiting.until(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(100, bitmap.getWidth());

        ImageView again = new ImageView(app);
        ImageLoader.getInstance().displayImage(url, again, options, null);
        // There is no wait here because a memory cache hit sets the drawable during displayImage
        // itself, and it is the same Bitmap object.
        assertEquals(bitmap, ((BitmapDrawable) again.getDrawable()).getBitmap());
        // After trimCache(1) the entry is gone: the view starts empty and later gets a different
        // Bitmap, decoded anew.
        ImageLoader.getInstance().trimCache(1);
        ImageView trimmed = new ImageView(app);
        ImageLoader.getInstance().displayImage(url, trimmed, options, null);
        assertEquals(null, trimmed.getDrawable());
        Waiting.until(() -> trimmed.getDrawable() != null);
        assertNotEquals(bitmap, ((BitmapDrawable) trimmed.getDrawable()).getBitmap());
    }
}
