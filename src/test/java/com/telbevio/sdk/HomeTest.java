/*
 * Robolectric tests for the SDK's home screen, EntryActivity, and for SingleGameActivity, run
 * against a TelbeVioServer started once for the class. Each test resets the server and waits until
 * TelbeVio is authorized, then builds a home through its full lifecycle with home(intent). Lists
 * that fill asynchronously are awaited through their child counts, while time-driven behaviour
 * such as banner rotation and the delayed login form is stepped with idle(), which advances the
 * main looper's clock. started() removes the next started intent and checks its target class, so
 * successive calls check launches in the order they happened.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleGameActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.ui.LoginForm;
import com.telbevio.sdk.ui.TopMenu;
import com.telbevio.server.TelbeVioServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The SDK's home screen and its single game screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class HomeTest {

    /**
     * Shared by every test and reset before each one.
     */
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
    public void bannersScheduledNowAreShownAndOpenTheirOfferOrGame() throws Exception {
        // Banner windows are built around now: the first and third run from a minute ago to an
        // hour ahead, while the second ended a minute ago.
        long now = System.currentTimeMillis();
        TelbeVioServer.Offer offer = server.addOffer("Cinema ticket");
        TelbeVioServer.Game game = server.addGame("Space race");
        // Each banner names either an offer or a game, with -1 passed in the other id slot.
        server.addBanner(now - 60000, now + 3600000, offer.id, -1);
        server.addBanner(0, now - 60000, offer.id, -1);
        server.addBanner(now - 60000, now + 3600000, -1, game.id);
        EntryActivity home = home(new Intent());
        // the fragment's view: the gallery in the support library's frame
        ViewGroup frame = (ViewGroup) view(home, "mainGallery");
        // The AdapterView sits two levels down: the first child of the fragment's frame, then that
        // child's first child.
        AdapterView<?> gallery = (AdapterView<?>) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        // Three banners were added but only two are expected, since the second one's window has
        // already ended.
        Waiting.until(() -> gallery.getCount() == 2);
        // the first banner first, then every 5 s the next, round
        for (int position : new int[] {0, 1, 0}) {
            assertEquals(position, gallery.getSelectedItemPosition());
            // Each five seconds of looper time moves the selection on by one; the sequence 0, 1, 0
            // shows it wrapping back to the first banner.
            idle(5000);
        }
        // Item 0, the offer banner, starts SingleOfferActivity with OFFER_ID; item 1, the game
        // banner, starts SingleGameActivity with game_id.
        gallery.performItemClick(null, 0, 0);
        assertEquals(offer.id, started(home, SingleOfferActivity.class).getIntExtra("OFFER_ID", 0));
        gallery.performItemClick(null, 1, 0);
        assertEquals(game.id, started(home, SingleGameActivity.class).getIntExtra("game_id", 0));
    }

    @Test
    public void featuredRewardsAreTheFeaturedOffersAndOpenOne() throws Exception {
        // Only the two featured offers are expected in the slider, in the order they were added,
        // and its second child opens Pizza.
        server.addOffer("Cinema ticket").featured = true;
        server.addOffer("Coffee");
        TelbeVioServer.Offer pizza = server.addOffer("Pizza");
        pizza.featured = true;
        EntryActivity home = home(new Intent());
        ViewGroup slider = view(home, "mainFeaturedOffersSlider");
        Waiting.until(() -> slider.getChildCount() == 2);
        assertEquals(Arrays.asList("Cinema ticket", "Pizza"), texts(slider, "featuredRewardTitle"));
        slider.getChildAt(1).performClick();
        assertEquals(pizza.id, started(home, SingleOfferActivity.class).getIntExtra("OFFER_ID", 0));
    }

    @Test
    public void popularOffersComeMostBoughtFirstAndOpenOne() throws Exception {
        // Bought counts of 1, 5 and 3 are expected in the order Coffee (5), Pizza (3), Cinema
        // ticket (1).
        server.addOffer("Cinema ticket").bought = 1;
        TelbeVioServer.Offer coffee = server.addOffer("Coffee");
        coffee.bought = 5;
        coffee.points = 80;
        server.addOffer("Pizza").bought = 3;
        EntryActivity home = home(new Intent());
        ViewGroup popular = view(home, "mainPopularOffers");
        // Five children but only three titles: texts() skips children without offerItemTitle, and
        // the click on child 2 opening Coffee puts the first offer row at index 2.
        Waiting.until(() -> popular.getChildCount() == 5);
        assertEquals(Arrays.asList("Coffee", "Pizza", "Cinema ticket"), texts(popular, "offerItemTitle"));
        assertEquals("80 points", texts(popular, "offerItemPoints").get(0));
        popular.getChildAt(2).performClick();
        assertEquals(coffee.id, started(home, SingleOfferActivity.class).getIntExtra("OFFER_ID", 0));
    }

    @Test
    public void gamesModeListsTheGamesAndOpensOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the gamesMode meta-data flag in the app's package info, then asks AppConfigProvider
        // for the config before the home is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("com.telbevio.sdk.gamesMode", true);
        AppConfigProvider.getInstance().getConfig(app);
        server.addGame("Space race");
        TelbeVioServer.Game chess = server.addGame("Chess");
        EntryActivity home = home(new Intent());
        ViewGroup games = view(home, "mainGames");
        // Four children for two games, with child 3 opening Chess, the second game; in games mode
        // the popular offers list is GONE.
        Waiting.until(() -> games.getChildCount() == 4);
        assertEquals(Arrays.asList("Space race", "Chess"), texts(games, "gameItemTitle"));
        assertEquals(View.GONE, view(home, "mainPopularOffers").getVisibility());
        games.getChildAt(3).performClick();
        assertEquals(chess.id, started(home, SingleGameActivity.class).getIntExtra("game_id", 0));
    }

    @Test
    public void showLoginOrShowRegisterOpensItsFormASecondAfterResume() throws Exception {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class,
                new Intent().putExtra("showLogin", "1")).setup();
        EntryActivity home = controller.get();
        // The login form is not showing 900 ms after setup but is showing at 1100 ms, and the
        // register form stays closed.
        idle(900);
        assertFalse(TopMenu.getLoginForm(home.topMenu).isShowing());
        idle(200);
        assertTrue(TopMenu.getLoginForm(home.topMenu).isShowing());
        assertFalse(TopMenu.getRegisterForm(home.topMenu).isShowing());
        // closed, it stays closed when the screen resumes again
        TopMenu.getLoginForm(home.topMenu).hide();
        idle(1000);
        controller.pause().resume();
        idle(1000);
        assertFalse(TopMenu.getLoginForm(home.topMenu).isShowing());

        // The showRegister extra opens only the register form, after a second.
        home = home(new Intent().putExtra("showRegister", "1"));
        idle(1000);
        assertTrue(TopMenu.getRegisterForm(home.topMenu).isShowing());
        assertFalse(TopMenu.getLoginForm(home.topMenu).isShowing());
    }

    @Test
    public void signingInOnTheLoginFormReloadsTheHomeLists() throws Exception {
        server.addUser("ann@example.com", "secret");
        server.addOffer("Coffee");
        EntryActivity home = home(new Intent().putExtra("showLogin", "1"));
        ViewGroup popular = view(home, "mainPopularOffers");
        // Three children for the one offer Coffee; Pizza is added only after this first load, so
        // it can appear only through a reload.
        Waiting.until(() -> popular.getChildCount() == 3);
        server.addOffer("Pizza");
        // The login form opens about a second after resume, so time is advanced before its fields
        // are filled.
        idle(1000);
        LoginForm form = TopMenu.getLoginForm(home.topMenu);
        ((EditText) view(form, "loginMail")).setText("ann@example.com");
        ((EditText) view(form, "loginPassword")).setText("secret");
        view(form, "loginButton").performClick();
        // The sign-in triggers a reload, and the list now holds both offers, Coffee then Pizza.
        Waiting.until(() -> popular.getChildCount() == 4);
        assertEquals(Arrays.asList("Coffee", "Pizza"), texts(popular, "offerItemTitle"));
    }

    /** The device unknown to the server: each list's refusal is told and its progress bar stops. */
    @Test
    public void refusedHomeRequestsShowTheServersMessage() throws Exception {
        // A second reset, with no wait for authorization after it, is what each home request is
        // refused by here.
        server.reset();
        EntryActivity home = home(new Intent());
        // Three toasts, one per refused list, with the feature section and the featured progress
        // bar both GONE; the last toast carries the server's message.
        Waiting.until(() -> ShadowToast.shownToastCount() == 3
                && view(home, "mainFeature").getVisibility() == View.GONE
                && view(home, "mainFeaturedProgress").getVisibility() == View.GONE);
        assertEquals("device not authorized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOffersRewardsAndAccountOnlyWhenSignedIn() throws Exception {
        // Signed out, only Offers is enabled; after signing in, Offers, Rewards and Account all
        // are.
        assertEquals(Arrays.asList(true, false, false), enabled(home(new Intent())));
        Sessions.signIn(server, "ann@example.com", 100);
        EntryActivity home = home(new Intent());
        assertEquals(Arrays.asList(true, true, true), enabled(home));
        shadowOf(home).clickMenuItem(ResourceHelper.getId(home, "mainMenuOffers"));
        Intent offers = started(home, EntryActivity.class);
        // Offers restarts the home itself, with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((offers.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        shadowOf(home).clickMenuItem(ResourceHelper.getId(home, "mainMenuRewards"));
        started(home, RewardsActivity.class);
        shadowOf(home).clickMenuItem(ResourceHelper.getId(home, "mainMenuAccount"));
        started(home, PersonalActivity.class);
    }

    @Test
    public void allOffersButtonOpensTheOffersList() throws Exception {
        EntryActivity home = home(new Intent());
        view(home, "mainFeaturedButton").performClick();
        started(home, FeaturedOffersActivity.class);
    }

    @Test
    public void singleGameShowsDetailsAndPlatformLinksOrTheServersError() throws Exception {
        TelbeVioServer.Game game = server.addGame("Space race");
        game.version = "1.2";
        game.developer = "Orbit Games";
        game.text = "Race through the stars.";
        game.screenshotCount = 2;
        // addPlatform returns the game, so both platform links are added in one chain; their order
        // sets which row opens which URL.
        game.addPlatform("https://play.example.com/space").addPlatform("https://store.example.com/space");
        ActivityController<SingleGameActivity> controller = Robolectric.buildActivity(SingleGameActivity.class,
                new Intent().putExtra("game_id", game.id)).setup();
        SingleGameActivity screen = controller.get();
        ViewGroup platforms = view(screen, "singleGamePlatforms");
        Waiting.until(() -> platforms.getChildCount() == 2);
        List<String> details = Arrays.asList("Space race", "1.2", "Orbit Games", "Race through the stars.");
        assertEquals(details, details(screen));
        assertEquals(2, ((ViewGroup) view(screen, "singleGameScreenshotLayout")).getChildCount());
        // Clicking the second platform row must send an ACTION_VIEW intent whose data is that
        // platform's URL.
        platforms.getChildAt(1).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://store.example.com/space", link.getDataString());

        // recreated, the screen shows the game it kept, once, without asking again
        screen = controller.recreate().get();
        assertEquals(details, details(screen));
        assertEquals(2, ((ViewGroup) view(screen, "singleGamePlatforms")).getChildCount());
        // A single "game" request at the server over both the first and the recreated screen shows
        // that recreation reused the kept game.
        assertEquals(1, server.await("game", 1).size());

        // Game id 99 was never added, so the screen must toast the server's "no such game".
        Robolectric.buildActivity(SingleGameActivity.class, new Intent().putExtra("game_id", 99)).setup();
        Waiting.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no such game", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Advances the main looper's clock by millis, running every task posted to come due within
     * that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static EntryActivity home(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(ResourceHelper.getId(activity, name));
    }

    private static <T extends View> T view(View parent, String name) {
        // Resolves the id against the view's own context, so it also works for views inside
        // dialogs and forms that are not part of the activity's layout.
        return parent.findViewById(ResourceHelper.getId(parent.getContext(), name));
    }

    /**
     * Reads the four detail texts in a fixed order (title, version, developer, text) so they
     * compare to a single expected list.
     */
    private static List<String> details(Activity game) {
        List<String> texts = new ArrayList<String>();
        for (String name : new String[] {"singleGameTitle", "singleGameVersion", "singleGameDev", "singleGameText"}) {
            texts.add(((TextView) view(game, name)).getText().toString());
        }
        return texts;
    }

    /**
     * Children without the named view are skipped, so rows of another kind in the same list add
     * nothing to the result.
     */
    private static List<String> texts(ViewGroup list, String name) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = view(list.getChildAt(i), name);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns; if nothing was started it returns
        // null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<Boolean> enabled(Activity activity) {
        // A fresh RoboMenu goes through onCreateOptionsMenu and then onPrepareOptionsMenu, as the
        // framework calls them, and the enabled flags are returned in the order Offers, Rewards,
        // Account.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<Boolean> enabled = new ArrayList<Boolean>();
        for (String item : new String[] {"mainMenuOffers", "mainMenuRewards", "mainMenuAccount"}) {
            enabled.add(menu.findItem(ResourceHelper.getId(activity, item)).isEnabled());
        }
        return enabled;
    }
}
