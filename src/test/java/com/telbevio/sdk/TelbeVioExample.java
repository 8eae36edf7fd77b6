/*
 * Runs the host app under Robolectric against a loopback server seeded with two offers and a
 * banner. It then drives the SDK's public calls and prints what each step yields. Authorization,
 * points and the home screen's offers all arrive asynchronously, so each step waits through
 * Waiting.until, which idles the main looper, polls every 10 ms and fails after 10 s. The SDK call
 * does not show the home screen itself: the test takes the intent the host was asked to start and
 * builds that activity.
 */
package com.telbevio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.server.TelbeVioServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The TelbeVio offers SDK in a host app: ZeeApplication as its application, the SDK's server
 * stand-in on loopback holding a few offers and a banner. Sends and reads points, then opens the
 * SDK's home screen and prints what it shows.
 * Run with: mvn test -Dtest=TelbeVioExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class TelbeVioExample {

    private static TelbeVioServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TelbeVioServer.start();
        server.reset();
    }

    @Test
    public void run() throws Exception {
        TelbeVioServer.Offer cinema = server.addOffer("Cinema ticket");
        cinema.points = 300;
        cinema.featured = true;
        server.addOffer("Coffee").points = 80;
        server.addBanner(0, Long.MAX_VALUE, cinema.id, -1);

        Waiting.until(TelbeVio::isAuthorized);
        System.out.println("Authorized: " + TelbeVio.isAuthorized());
        TelbeVio.sendPoints(1, 120);
        TelbeVio.sendPoints(2, 45);
        // await blocks until the server has two points/add requests; the SDK's own total updates
        // after that, so 120 + 45 = 165 is polled for next.
        server.await("points/add", 2);
        Waiting.until(() -> TelbeVio.getPoints() == 165);
        System.out.println("Points: " + TelbeVio.getPoints());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TelbeVio.displaySdkHomeScreen(host);
        Intent home = shadowOf(host).getNextStartedActivity();
        EntryActivity screen = Robolectric.buildActivity(EntryActivity.class, home).setup().get();
        ViewGroup popular = screen.findViewById(ResourceHelper.getId(screen, "mainPopularOffers"));
        // The offers load in the background, so the list's children appear only after some looper
        // turns.
        Waiting.until(() -> popular.getChildCount() > 2);
        System.out.println("Home screen (" + home.getComponent().getShortClassName() + "):");
        print("  popular offers: ", popular);
        print("  featured rewards: ", (ViewGroup) screen.findViewById(ResourceHelper.getId(screen, "mainFeaturedOffersSlider")));
        System.out.println("Server received:");
        for (TelbeVioServer.Request request : server.received()) {
            System.out.println("  " + request);
        }
    }

    private static void print(String label, View view) {
        StringBuilder texts = new StringBuilder(label);
        collect(view, texts);
        System.out.println(texts);
    }

    /**
     * Walks the tree depth-first in child order and only visible TextViews add text. A hidden
     * TextView is skipped, but the children of a hidden ViewGroup are still visited.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
