/*
 * Robolectric tests for the paged offers list (FeaturedOffersActivity), its filter screen, the
 * single offer screen and DualCheckedListView, against a TelbeVioServer started once and reset
 * before each test. Robolectric does not launch started activities, so filter() builds the filter
 * screen from the intent the list recorded, and close() presses back and hands the result to the
 * list, which together make up the round trip. The view and text helpers take either an Activity
 * or a View, and screens are awaited until their server data appears. Buying goes through the
 * confirmation dialog, which confirm() checks and accepts.
 */
package com.telbevio.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;
import com.telbevio.sdk.ui.DualCheckedListView;
import com.telbevio.server.TelbeVioServer;
import com.telbevio.server.TelbeVioServer.Account;
import com.telbevio.server.TelbeVioServer.Offer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The offers list, its filter screen and the single offer screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class OffersTest {

    /**
     * The four choice lists of the filter screen; each is clicked at row 0 and later checked for
     * that row's checked state.
     */
    private static final String[] CHOICES = {"offerFilterBrand", "offerFilterType", "offerFilterLocation",
            "offerFilterCategory"};
    private static TelbeVioServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TelbeVioServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        Waiting.until(TelbeVio::isAuthorized);
    }

    @Test
    public void listLoadsTenAPageAsItReachesItsEndUntilTheLastPage() throws Exception {
        List<String> all = new ArrayList<String>();
        // With 23 offers and pages of 10, the list is expected to grow 10, 20, 23 as its last row
        // is selected each time.
        for (int i = 1; i <= 23; i++) {
            all.add(server.addOffer("Offer " + i).title);
        }
        FeaturedOffersActivity offers = offers(10);
        for (int count : new int[] {10, 20, 23}) {
            Waiting.until(() -> list(offers).getCount() == count);
            list(offers).setSelection(count - 1);
        }
        // The number of shown dialogs serves as a count of page requests; once the looper is idle
        // at 23 rows it must not have grown.
        int spinners = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no page asked past the end", spinners, ShadowDialog.getShownDialogs().size());
        assertEquals(all, titles(offers));

        offers.onReload();  // as a sign-in on the list does: the paging starts again
        // After the reload the list holds only the first page of 10 again, and selecting row 9
        // loads the second.
        Waiting.until(() -> list(offers).getCount() == 10);
        list(offers).setSelection(9);
        Waiting.until(() -> list(offers).getCount() == 20);
    }

    @Test
    public void filterChoicesNarrowAndOrderTheList() throws Exception {
        Sessions.signIn(server, "ann@example.com", 0);
        server.addBrand("Acme");
        server.addType("Voucher");
        server.addLocation("Riga", 3);
        server.addCategory("Food");
        // Arguments are title, points, then brand, type, location and category ids; only Zest,
        // Apple and Mango carry 1 in all four slots, and each other offer differs in exactly one.
        offer("Zest", 30, 1, 1, 1, 1);
        offer("Apple", 10, 1, 1, 1, 1);
        offer("Bolt pass", 40, 2, 1, 1, 1);
        offer("Gift card", 50, 1, 2, 1, 1);
        offer("Oslo tour", 60, 1, 1, 2, 1);
        offer("Fun day", 70, 1, 1, 1, 2);
        offer("Mango", 20, 1, 1, 1, 1);
        FeaturedOffersActivity offers = offers(7);
        view(offers, "topMenuFilterButton").performClick();
        OfferFilterActivity filter = filter(offers);
        for (String choices : CHOICES) {
            row(filter, choices, 0).performClick();
        }
        sortButton(filter, "offerFilterSortDown").performClick();
        close(offers, filter);
        // With the first row of every choice list checked and sorting down by points, only the
        // all-1 offers remain, ordered 30, 20, 10: Zest, Mango, Apple.
        Waiting.until(() -> titles(offers).equals(asList("Zest", "Mango", "Apple")));

        view(offers, "topMenuFilterButton").performClick();
        OfferFilterActivity again = filter(offers);
        for (String choices : CHOICES) {
            // Reopened, the filter screen still shows every chosen row and the sort-down button
            // checked.
            assertTrue(choices, ((Checkable) row(again, choices, 0)).isChecked());
        }
        assertTrue(((Checkable) sortButton(again, "offerFilterSortDown")).isChecked());
    }

    @Test
    public void choicesTakenBackLiftTheFilterAndACancelKeepsTheList() throws Exception {
        server.addBrand("Acme");
        // -1 is passed for the ids these offers do not have.
        offer("Zest", 30, 1, -1, -1, -1);
        offer("Apple", 10, 1, -1, -1, -1);
        offer("Bolt pass", 20, -1, -1, -1, -1);
        FeaturedOffersActivity offers = offers(3);
        offers.openFilter();
        OfferFilterActivity filter = filter(offers);
        // Each choice is clicked twice, which takes it back; sort up is also clicked twice.
        row(filter, "offerFilterBrand", 0).performClick();
        row(filter, "offerFilterBrand", 0).performClick();
        sortButton(filter, "offerFilterSortUp").performClick();
        sortButton(filter, "offerFilterSortUp").performClick();
        close(offers, filter);
        // The list is emptied at once when the result arrives and refills in its unsorted,
        // unfiltered order of Zest, Apple, Bolt pass, not the ascending order Apple, Bolt pass,
        // Zest.
        assertEquals(0, list(offers).getCount());
        Waiting.until(() -> titles(offers).equals(asList("Zest", "Apple", "Bolt pass")));

        offers.openFilter();
        // Opening and closing the filter with no changes leaves all three rows in place, with no
        // clearing.
        close(offers, filter(offers));
        assertEquals(3, list(offers).getCount());
    }

    @Test
    public void sortListIsClearedByANullAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DualCheckedListView list = new DualCheckedListView(activity);
        // One row is set, then a null adapter must leave the list with no children.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, asList("Points")));
        list.setAdapter(null);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void tapOnAnOfferOpensIt() throws Exception {
        server.addOffer("Spa day");
        // The second offer added is expected to open with OFFER_ID 2, and its row shows title and
        // points joined by a space.
        server.addOffer("Cinema").points = 25;
        FeaturedOffersActivity offers = offers(2);
        ListView list = list(offers);
        assertEquals("Cinema 25 points", text(list.getChildAt(1), "offerListTitle", "offerListPoints"));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent intent = shadowOf(offers).getNextStartedActivity();
        assertEquals(SingleOfferActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("OFFER_ID", -1));
    }

    @Test
    public void offerShowsItsDetailsPricesAndCounts() throws Exception {
        Offer offer = server.addOffer("Spa day");
        offer.description = "Two hours of sauna";
        offer.points = 40;
        offer.discount = 25;
        offer.lastPrice = 80;
        offer.newPrice = 60;
        offer.stock = 7;
        offer.bought = 3;
        SingleOfferActivity screen = open(offer, false);
        // Discount 25, last price 80 and new price 60 show as "-25% $80.00 $60.00"; description,
        // points, stock and bought count follow in one joined string.
        assertEquals("-25% $80.00 $60.00", prices(screen));
        assertEquals("Two hours of sauna 40 7 3", text(screen, "singleOfferDescription", "singleOfferPoints",
                "singleOfferStock", "singleOfferAlreadyBought"));
    }

    @Test
    public void offerWithoutDiscountOrStockLimitAndAnUnknownOne() throws Exception {
        Offer offer = server.addOffer("Spa day");
        // With only a price and no discount or stock, one price "$15.00" is shown and the stock
        // reads "In stock".
        offer.price = 15;
        SingleOfferActivity screen = open(offer, false);
        assertEquals("$15.00", prices(screen));
        assertEquals("In stock", text(screen, "singleOfferStock"));
        // Offer id 99 was never added, so the screen must toast "no such offer".
        Robolectric.buildActivity(SingleOfferActivity.class, intent(99, false)).setup();
        Waiting.until(() -> "no such offer".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validityCountsDownUntilItHasExpired() throws Exception {
        Offer offer = server.addOffer("Spa day");
        offer.valid = LocalDate.now().plusDays(1).toString();
        SingleOfferActivity screen = open(offer, false);
        String first = text(screen, "singleOfferValid");
        // A validity date of tomorrow shows as days followed by hh:mm:ss, starting "1d".
        assertTrue(first, first.matches("1d \\d\\d:\\d\\d:\\d\\d"));
        // The looper is advanced a second per poll until the text changes, which shows the
        // countdown ticking.
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !first.equals(text(screen, "singleOfferValid"));
        });

        offer.valid = LocalDate.now().minusDays(1).toString();
        // A date of yesterday shows "Expired".
        assertEquals("Expired", text(open(offer, false), "singleOfferValid"));
    }

    @Test
    public void conditionsAndFeaturesShowWhenExpanded() throws Exception {
        Offer offer = server.addOffer("Spa day");
        offer.conditions.addAll(asList("Weekdays only", "One per visit"));
        offer.features.add("Towel included");
        SingleOfferActivity screen = open(offer, false);
        View conditions = view(screen, "singleOfferConditions");
        View features = view(screen, "singleOfferFeatures");
        // Both sections start collapsed; a click on expandedButtonLayout shows that section's
        // items, and only that section's.
        assertTrue(shown(conditions).isEmpty());
        view(conditions, "expandedButtonLayout").performClick();
        assertEquals(new HashSet<>(asList("Weekdays only", "One per visit")), shown(conditions));
        assertTrue(shown(features).isEmpty());
        view(features, "expandedButtonLayout").performClick();
        assertEquals(new HashSet<>(asList("Towel included")), shown(features));
        // The second click collapses the section, but its items disappear only after looper time
        // passes, so the test advances 100 ms per poll.
        view(features, "expandedButtonLayout").performClick();
        Waiting.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(features).isEmpty();
        });
    }

    @Test
    public void buyingAfterTheConfirmationOpensTheCouponTillThePointsRunOut() throws Exception {
        // 50 points against a price of 40: the first purchase leaves 10 and opens the coupon, and
        // the second must be refused.
        Account user = Sessions.signIn(server, "ann@example.com", 50);
        Offer offer = server.addOffer("Spa day");
        offer.points = 40;
        SingleOfferActivity screen = open(offer, false);
        view(screen, "singleOfferBuy").performClick();
        confirm();
        Waiting.until(() -> view(screen, "singleOfferBought").getVisibility() == View.VISIBLE);
        Intent coupon = shadowOf(screen).getNextStartedActivity();
        assertEquals(SingleRewardActivity.class.getName(), coupon.getComponent().getClassName());
        // The coupon screen gets the id of the first coupon the server recorded for this account.
        assertEquals(user.coupons.get(0).id, coupon.getIntExtra("cupon_id", -1));
        assertEquals(10, user.points);

        view(screen, "singleOfferBuy").performClick();
        confirm();
        Waiting.until(() -> "not enough points".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void buyExtraAsksTheConfirmationAtOnce() throws Exception {
        Sessions.signIn(server, "ann@example.com", 100);
        Offer offer = server.addOffer("Spa day");
        // With BUY set, the confirmation dialog is already up when the screen opens, so confirm()
        // is called without tapping buy.
        SingleOfferActivity screen = open(offer, true);
        confirm();
        Waiting.until(() -> view(screen, "singleOfferBought").getVisibility() == View.VISIBLE);
        // The body of the recorded buy request is JSON whose id is the offer's id.
        assertEquals(offer.id, new JSONObject(server.await("buy", 1).get(0).body).getInt("id"));
    }

    @Test
    public void tapOnTheLinkOpensItsUrl() throws Exception {
        Offer offer = server.addOffer("Spa day");
        offer.url = "https://spa.example/book";
        offer.urlContext = "Book online";
        offer.secondaryUrl = "https://spa.example/other";
        // With url and urlContext set, the link shows the context text and opens url; with url
        // null it shows and opens secondaryUrl.
        assertEquals("Book online -> https://spa.example/book", tapLink(open(offer, false)));
        offer.url = null;
        assertEquals("https://spa.example/other -> https://spa.example/other", tapLink(open(offer, false)));
    }

    /** The link's text, and the url a tap on it opens. */
    private static String tapLink(SingleOfferActivity screen) {
        TextView link = view(screen, "singleOfferUrl");
        Spanned text = (Spanned) link.getText();
        // Calling onClick on the first clickable span stands for a tap on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return text + " -> " + intent.getDataString();
    }

    private static void offer(String title, int points, int brand, int type, int location, int category) {
        Offer offer = server.addOffer(title);
        offer.points = points;
        offer.brandId = brand;
        offer.typeId = type;
        // Adds the single location id to the offer's list of locations.
        offer.locationIds.add(location);
        offer.categoryId = category;
    }

    private static FeaturedOffersActivity offers(int count) throws Exception {
        FeaturedOffersActivity offers = Robolectric.buildActivity(FeaturedOffersActivity.class).setup().get();
        // Waits until the list holds count items, so callers start from a fully loaded first view.
        Waiting.until(() -> list(offers).getCount() == count);
        return offers;
    }

    /** The filter screen the offers list opened. */
    private static OfferFilterActivity filter(Activity offers) throws Exception {
        IntentForResult opened = shadowOf(offers).getNextStartedActivityForResult();
        // The list must have opened the filter for a result with request code 1323; the filter is
        // then built from that same intent.
        assertEquals(1323, opened.requestCode);
        OfferFilterActivity filter = Robolectric.buildActivity(OfferFilterActivity.class, opened.intent).setup().get();
        // Three sorting rows mark the filter screen as ready.
        Waiting.until(() -> ((ViewGroup) view(filter, "offerFilterSorting")).getChildCount() == 3);
        return filter;
    }

    private static View row(Activity filter, String list, int position) {
        return ((ViewGroup) view(filter, list)).getChildAt(position);
    }

    /** A button of the sort by points. */
    private static View sortButton(Activity filter, String button) {
        // The sort buttons live inside the first row of the sorting list.
        return view(row(filter, "offerFilterSorting", 0), button);
    }

    /** The filter screen closed with the back key, its result handed to the offers list. */
    private static void close(Activity offers, Activity filter) {
        filter.onBackPressed();
        assertTrue(filter.isFinishing());
        // The filter's own intent, with its result code, is delivered to the list as the result.
        shadowOf(offers).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), null);
    }

    private static ListView list(Activity offers) {
        return view(offers, "featuredList");
    }

    private static List<String> titles(Activity offers) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list(offers).getCount(); i++) {
            // The items are the SDK's Offer, named in full because the server's Offer is imported
            // under the same simple name.
            titles.add(((com.telbevio.sdk.Offer) list(offers).getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static Intent intent(int id, boolean buy) {
        // OFFER_ID picks the offer and BUY asks for the confirmation on open.
        return new Intent(RuntimeEnvironment.getApplication(), SingleOfferActivity.class)
                .putExtra("OFFER_ID", id).putExtra("BUY", buy);
    }

    private static SingleOfferActivity open(Offer offer, boolean buy) throws Exception {
        SingleOfferActivity screen = Robolectric.buildActivity(SingleOfferActivity.class, intent(offer.id, buy))
                .setup().get();
        // The title appearing marks the offer as loaded from the server.
        Waiting.until(() -> offer.title.equals(text(screen, "singleOfferTitle")));
        return screen;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest alert asks to buy with points, then taps its positive button.
        assertEquals("Buy this offer with your points?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Object in, String name) {
        // An Activity is searched from its decor view, which also covers views outside the content
        // layout; anything else is taken as the root view.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return (T) root.findViewById(ResourceHelper.getId(root.getContext(), name));
    }

    private static String text(Object in, String... names) {
        // Joins the named views' texts with single spaces and trims the trailing one, so text(v,
        // "a", "b") gives "A B".
        String text = "";
        for (String name : names) {
            text += ((TextView) view(in, name)).getText() + " ";
        }
        return text.trim();
    }

    /** The offer's prices: the texts its discount view shows. */
    private static String prices(Activity screen) {
        ViewGroup prices = view(screen, "singleOfferDiscount");
        String shown = "";
        for (int i = 0; i < prices.getChildCount(); i++) {
            // Only children the user can see are added, so hidden price views leave no gap in the
            // result.
            shown += prices.getChildAt(i).isShown() ? ((TextView) prices.getChildAt(i)).getText() + " " : "";
        }
        return shown.trim();
    }

    /** The items of an expanded layout the user can see. */
    private static Set<String> shown(View expanded) {
        ViewGroup content = view(expanded, "expandContent");
        Set<String> items = new HashSet<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Items are counted only while isShown holds, so a collapsed or collapsing section
            // gives an empty set.
            if (content.getChildAt(i).isShown()) {
                items.add(text(content.getChildAt(i), "conditionItemText"));
            }
        }
        return items;
    }
}
