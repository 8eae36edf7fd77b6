/*
 * Robolectric tests for the rewards list, the single coupon screen with its QR view, the
 * leaderboard and the test game screen, run against a TelbeVioServer started once and reset before
 * each test. Tests seed accounts and offers on the server, buy coupons through BuyOfferRequest on
 * the shared RequestManager, then build the activities and wait on adapter counts, toasts or
 * loaded images. The server's recorded requests, read through await and received, let tests check
 * paging parameters and how many calls a screen made. The helpers find views and text by resource
 * name, parse the coupon countdown and scroll a list to its end.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;
import com.telbevio.sdk.activity.TestGameActivity;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.server.TelbeVioServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/** The user's coupons, a coupon and its QR code, the leaderboard and the test screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class RewardsTest {

    /**
     * One server is shared across tests and reset in setUp, so accounts, offers and coupons from
     * one test do not carry over.
     */
    private static TelbeVioServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TelbeVioServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // The screens send requests as soon as they are created, so every test waits for
        // authorization first.
        Waiting.until(TelbeVio::isAuthorized);
    }

    @Test
    public void rewardsComeSevenAPageAsTheListEndsAndATapOpensTheCoupon() throws Exception {
        Sessions.signIn(server, "ann@example.com", 1000);
        TelbeVioServer.Offer coffee = server.addOffer("Coffee");
        coffee.points = 10;
        coffee.valid = "2031-05-17";
        // Nine coupons are two more than a first page of seven, so the list needs a second
        // request.
        for (int i = 0; i < 9; i++) {
            buy(coffee);
        }
        RewardsActivity screen = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        ListView list = (ListView) view(screen, "rewardsList");
        // Once the first page of seven rows is shown, its progress dialog must be gone.
        Waiting.until(() -> list.getAdapter().getCount() == 7);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Scrolling to the last row loads the next page; the second rewards request must carry
        // last_id 7, the id of the last coupon already shown, and it brings the remaining two.
        scrollToEnd(list);
        Waiting.until(() -> list.getAdapter().getCount() == 9);
        assertEquals(7, new JSONObject(server.await("rewards", 2).get(1).body).getInt("last_id"));
        // The second page brought only 2 rows, fewer than seven, so another scroll to the end must
        // start no request: the server still has two rewards calls and no dialog shows.
        scrollToEnd(list);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, server.await("rewards", 2).size());

        // The last row is position 8, the ninth coupon, and its date 2031-05-17 is shown as
        // 17.05.2031.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Coffee 10 points Valid until 17.05.2031", text(last, "rewardItemTitle") + " "
                + text(last, "rewardItemPoints") + " " + text(last, "rewardItemValid"));
        Waiting.until(() -> loaded(last.findViewById(ResourceHelper.getId(screen, "rewardItemImage"))));
        // Tapping the row opens SingleRewardActivity with the coupon id in the extra cupon_id,
        // here 9.
        list.performItemClick(last, 8, list.getItemIdAtPosition(8));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SingleRewardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(9, opened.getIntExtra("cupon_id", -1));
    }

    @Test
    public void rewardsWithoutCouponsOrSignInShowNothingOrTheRefusal() throws Exception {
        // Without a sign-in, the screen shows the server's refusal and does not leave its progress
        // dialog up.
        RewardsActivity screen = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        Waiting.until(() -> "not logged in".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Signed in with no coupons, the list stays empty, and the server must still have seen two
        // rewards requests by the time await returns.
        Sessions.signIn(server, "ann@example.com", 0);
        screen = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        Waiting.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) view(screen, "rewardsList")).getCount());
        assertEquals(2, server.await("rewards", 2).size());
    }

    @Test
    public void couponShowsItsDetailsAndItsQrCodeUntilBack() throws Exception {
        TelbeVioServer.Account ann = Sessions.signIn(server, "ann@example.com", 500);
        TelbeVioServer.Offer offer = server.addOffer("Cinema ticket");
        offer.description = "Any film, any day";
        offer.points = 300;
        offer.discount = 20;
        offer.lastPrice = 10;
        offer.newPrice = 8;
        offer.hasPin = true;
        offer.imageCount = 2;
        // The date is set three days ahead, so the countdown has days, hours, minutes and seconds
        // to show.
        LocalDate valid = LocalDate.now().plusDays(3);
        offer.valid = valid.toString();
        SingleRewardActivity screen = openCoupon(buy(offer));
        TelbeVioServer.Coupon coupon = ann.coupons.get(0);
        Waiting.until(() -> view(screen, "cuponTitle") != null);
        assertEquals("Cinema ticket/Any film, any day/300 points", text(screen, "cuponTitle") + "/"
                + text(screen, "cuponInformation") + "/" + text(screen, "cuponPoints"));
        long left = secondsLeft(text(screen, "cuponValid"));
        // The countdown is expected to end at the start of the day after the valid date in the
        // local zone; for a valid day D the end is D+1 at 00:00, and the shown seconds must be
        // within a minute of that end minus now.
        long end = valid.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertTrue(Math.abs(end - System.currentTimeMillis() / 1000 - left) < 60);
        ((TextView) view(screen, "cuponValid")).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long later = secondsLeft(text(screen, "cuponValid"));
        assertTrue(later <= left && later > left - 60);
        // The offer has hasPin set, so both the code and the PIN must match the server coupon.
        assertEquals(coupon.code + coupon.pin, text(screen, "cuponCode") + text(screen, "cuponPin"));
        // The first three children of the discount group read -20%, $10.00 and $8.00, from
        // discount 20, lastPrice 10 and newPrice 8.
        ViewGroup discount = (ViewGroup) view(screen, "cuponDiscount");
        String prices = "";
        for (int i = 0; i < 3; i++) {
            prices += ((TextView) discount.getChildAt(i)).getText() + " ";
        }
        assertEquals("-20% $10.00 $8.00 ", prices);
        ViewGroup images = (ViewGroup) view(screen, "cuponImage");
        // imageCount 2 gives two image views, and each must finish loading.
        assertEquals(2, images.getChildCount());
        Waiting.until(() -> loaded(images.getChildAt(0)) && loaded(images.getChildAt(1)));

        PendingImageView qr = (PendingImageView) view(screen, "cuponQRImage");
        Waiting.until(() -> loaded(qr));
        // Tapping the small QR code swaps the content for a full-size QR view whose URL contains
        // /qr/ and the coupon code, while the details are removed and the action bar is hidden.
        qr.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PendingImageView big = (PendingImageView) view(screen, "qrcode_image");
        assertTrue(big.getImgUrl().contains("/qr/" + coupon.code));
        Waiting.until(() -> loaded(big));
        assertNull(view(screen, "cuponTitle"));
        assertFalse(screen.getActionBar().isShowing());

        // Back restores the details, removes the QR view and shows the action bar again; topMenu
        // must point to the view now in the layout, and that view must be shown.
        screen.onBackPressed();
        Waiting.until(() -> view(screen, "cuponTitle") != null);
        assertNull(view(screen, "qrcode_image"));
        assertTrue(screen.getActionBar().isShowing());
        assertTrue(screen.topMenu == view(screen, "mainTopMenu") && screen.topMenu.isShown());
    }

    @Test
    public void couponWithoutPinWithCustomImageOrOfAnotherUser() throws Exception {
        // Bob buys a coupon first, so its id belongs to another user for the last check; a valid
        // date two days past makes the offer expired.
        Sessions.signIn(server, "bob@example.com", 100);
        TelbeVioServer.Offer plain = server.addOffer("Coffee");
        plain.valid = LocalDate.now().minusDays(2).toString();
        int bobs = buy(plain);
        // Bob is logged out so that Ann's purchases and screens run under her session.
        AuthSession.logout();
        Sessions.signIn(server, "ann@example.com", 100);
        TelbeVioServer.Offer custom = server.addOffer("Voucher");
        custom.customImage = true;
        int plainId = buy(plain);
        int customId = buy(custom);

        SingleRewardActivity screen = openCoupon(plainId);
        Waiting.until(() -> view(screen, "cuponCode") != null);
        // Ann's first coupon is the plain one: with no PIN the pin view is absent, and the past
        // date shows the validity_expired text instead of a countdown.
        assertEquals(server.account("ann@example.com").coupons.get(0).code, text(screen, "cuponCode"));
        assertNull(view(screen, "cuponPin"));
        assertEquals(ResourceHelper.getString(screen, "validity_expired"), text(screen, "cuponValid"));

        // An offer with customImage shows the customImage view and no title view.
        SingleRewardActivity customScreen = openCoupon(customId);
        Waiting.until(() -> view(customScreen, "customImage") != null && loaded(view(customScreen, "customImage")));
        assertNull(view(customScreen, "cuponTitle"));

        // Opening Bob's coupon id in Ann's session shows the server's refusal, no details and no
        // lingering dialog.
        SingleRewardActivity other = openCoupon(bobs);
        Waiting.until(() -> "no such cupon".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(view(other, "cuponTitle"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leaderboardShowsTheTopTwentyAsTheServerRanksThem() throws Exception {
        // 22 users get 10 to 220 points, so the top 20 are user22 down to user3, and rank r is
        // user(23 - r) with (23 - r)*10 points; rank 1, for example, is user22 with 220 points.
        for (int i = 1; i <= 22; i++) {
            server.addUser("user" + i + "@example.com", "secret").points = i * 10;
        }
        LeaderboardActivity screen = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        ListView list = (ListView) view(screen, "leaderboardList");
        Waiting.until(() -> list.getAdapter().getCount() == 20);
        for (int rank = 1; rank <= 20; rank++) {
            // Rows are built straight from the adapter rather than taken from the ListView's
            // children, so all 20 can be checked however many fit on screen.
            View row = list.getAdapter().getView(rank - 1, null, list);
            assertEquals(rank + " user" + (23 - rank) + " " + (23 - rank) * 10 + " points", text(row, "leaderboardItemRank")
                    + " " + text(row, "leaderboardItemNick") + " " + text(row, "leaderboardItemPoints"));
        }
    }

    @Test
    public void testScreenClosesTogglesSharesClaimsAndStarts() throws Exception {
        // Each toggle click swaps which of the main and code layouts is VISIBLE and which is GONE;
        // comparing both in one string reports both values on failure.
        TestGameActivity screen = Robolectric.buildActivity(TestGameActivity.class).setup().get();
        View main = view(screen, "singlerw_main_layout");
        View code = view(screen, "singlerw_code_layout");
        view(screen, "singlerw_toggle_layout").performClick();
        assertEquals(View.GONE + " " + View.VISIBLE, main.getVisibility() + " " + code.getVisibility());
        view(screen, "singlerw_toggle_layout").performClick();
        assertEquals(View.VISIBLE + " " + View.GONE, main.getVisibility() + " " + code.getVisibility());

        // Share starts a chooser wrapping an ACTION_SEND intent whose text is rewards_share_text.
        view(screen, "singlerw_share_button").performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ResourceHelper.getString(screen, "rewards_share_text"), send.getStringExtra(Intent.EXTRA_TEXT));

        // With an active network, claim opens EntryActivity; with the active network info cleared,
        // it starts nothing and shows toast_cant_connect_to_zee instead.
        view(screen, "singlerw_claim_button").performClick();
        assertEquals(EntryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(screen, "singlerw_claim_button").performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(ResourceHelper.getString(screen, "toast_cant_connect_to_zee"), ShadowToast.getTextOfLatestToast());

        // Start opens the engine activity, checked by class name, and close finishes the screen.
        view(screen, "singlerw_start_button").performClick();
        assertEquals("com.norrivik.engine.EngineActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        view(screen, "singlerw_close_button").performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Runs a purchase through the shared RequestManager and waits until the request holds either a
     * result or an error; it fails the test on an error and returns the result, which callers use
     * as the coupon id.
     */
    private static int buy(TelbeVioServer.Offer offer) throws Exception {
        BuyOfferRequest request = new BuyOfferRequest(offer.id);
        RequestManager.getInstance().execute(request);
        Waiting.until(() -> request.getResult() != null || request.getError() != null);
        assertNull(request.getError());
        return request.getResult();
    }

    /** The seconds of a countdown shown as "2d 03:04:05". */
    private static long secondsLeft(String shown) {
        // Splitting on "d " or ":" gives days, hours, minutes and seconds; 2d 03:04:05 gives
        // 2*86400 + 3*3600 + 4*60 + 5 = 183845.
        String[] p = shown.split("d |:");
        return Long.parseLong(p[0]) * 86400 + Long.parseLong(p[1]) * 3600 + Long.parseLong(p[2]) * 60 + Long.parseLong(p[3]);
    }

    private static SingleRewardActivity openCoupon(int id) {
        return Robolectric.buildActivity(SingleRewardActivity.class, new Intent().putExtra("cupon_id", id)).setup().get();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last position and idling the main looper lays out the end rows, which is
        // what makes the list request its next page in the paging test.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loaded(View image) {
        // An image counts as loaded once PendingImageView displays a drawable; a null drawable
        // means it is still pending.
        return ((PendingImageView) image).getDisplayedDrawable() != null;
    }

    private static View view(Activity screen, String name) {
        return screen.findViewById(ResourceHelper.getId(screen, name));
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    private static String text(View row, String name) {
        // The id is resolved through the row's own context, since no activity is passed for list
        // rows.
        return ((TextView) row.findViewById(ResourceHelper.getId(row.getContext(), name))).getText().toString();
    }
}
