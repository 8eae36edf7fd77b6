/*
 * Robolectric tests that drive the SDK's flyer views and points bars, created through the TelbeVio
 * factory methods, against one TelbeVioServer started for the whole class. Before each test the
 * server is reset, the test waits until TelbeVio reports itself authorized, and a fresh host
 * Activity gets a LinearLayout with a generated id as its content, so the factories that take a
 * container id have somewhere to attach. Views are found by resource name through ResourceHelper.
 * Results that arrive asynchronously are awaited with Waiting.until. Delayed steps such as the
 * flip and the hide after closing are driven by advancing the main looper's clock.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.EulaActivity;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.UpdatedLayout;
import com.telbevio.server.TelbeVioServer;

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

/** The flyer a host shows (load, flip, redeem, push-reward header, terms) and the points bars. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class FlyerTest {

    /**
     * Static so that a single server serves every test in the class; setUp resets it rather than
     * starting a new one.
     */
    private static TelbeVioServer server;
    private Activity host;
    private int containerId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TelbeVioServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes before the authorization wait, so each test starts authorized against
        // the server's starting state and not against data an earlier test added.
        server.reset();
        Waiting.until(TelbeVio::isAuthorized);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(host);
        // A generated id is unique within the host, which lets createFlyer(host, containerId) find
        // the container and lets refusalsAreShownToTheUser count its children.
        containerId = View.generateViewId();
        container.setId(containerId);
        host.setContentView(container);
    }

    /**
     * Resolves the name to an id at run time, so a name with no matching resource, or a view not
     * yet inflated, gives null; tests use that null to tell whether viewItIn has appeared.
     */
    private View view(View parent, String name) {
        return parent.findViewById(ResourceHelper.getId(host, name));
    }

    private String text(View parent, String name) {
        return ((TextView) view(parent, name)).getText().toString();
    }

    @Test
    public void flyerLoadsShowsItsOfferAndFlipsToItsBack() throws Exception {
        server.addFlyer("Cinema ticket", "Two seats for one", false);
        Flyer flyer = TelbeVio.createFlyer(host);
        host.setContentView(flyer);
        // One-element array because the lambda can only write to an effectively final local; the
        // wait below passes only when the callback hands back this same Flyer instance.
        Flyer[] told = new Flyer[1];
        flyer.load(loaded -> told[0] = loaded);
        Waiting.until(() -> told[0] == flyer);
        assertEquals(View.VISIBLE, flyer.getVisibility());
        // By the time the load callback has run, the most recent dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cinema ticket", text(flyer, "cupon_title"));
        assertEquals("Two seats for one", text(flyer, "cupon_description"));
        PendingImageView image = (PendingImageView) view(flyer, "cuponImage");
        Waiting.until(() -> image.getDisplayedDrawable() != null);
        // Right after loading, the front is showing and back_text stays GONE until the flip.
        assertEquals(View.GONE, view(flyer, "back_text").getVisibility());

        // Four seconds of looper time run the delayed flip: the back text becomes VISIBLE while
        // top_image and cuponText go GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, view(flyer, "back_text").getVisibility());
        assertEquals(View.GONE, view(flyer, "top_image").getVisibility());
        assertEquals(View.GONE, view(flyer, "cuponText").getVisibility());

        // Closing does not hide the flyer at once: it is still VISIBLE after the click and is GONE
        // only after one more second of looper time.
        view(flyer, "cardClose").performClick();
        assertEquals(View.VISIBLE, flyer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, flyer.getVisibility());
    }

    @Test
    public void unregisteredUserRedeemsWithTheEmailTyped() throws Exception {
        TelbeVioServer.Flyer offer = server.addFlyer("Cinema ticket", "Two seats for one", false);
        // This overload attaches the flyer to the container itself, so no setContentView is
        // needed.
        Flyer flyer = TelbeVio.createFlyer(host, containerId);
        flyer.load();
        Waiting.until(() -> flyer.getVisibility() == View.VISIBLE);

        TextView terms = (TextView) view(flyer, "termsOfUse");
        Spanned spanned = (Spanned) terms.getText();
        // Calling onClick on the first ClickableSpan of the terms text stands for a tap on the
        // link, which must start EulaActivity.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(EulaActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ((TextView) view(flyer, "cuponMail")).setText("ann@example.com");
        // viewItIn exists only once the redemption has succeeded, so waiting for it is waiting for
        // the server's answer.
        view(flyer, "cuponRedeem").performClick();
        Waiting.until(() -> view(flyer, "viewItIn") != null);
        // Exactly one redemption is recorded, carrying this flyer's id and the email that was
        // typed.
        assertEquals(1, server.redeemed().size());
        assertEquals(offer.id, server.redeemed().get(0).flyerId);
        assertEquals("ann@example.com", server.redeemed().get(0).email);
        assertEquals(ResourceHelper.getString(host, "flyer_redeemed"), text(flyer, "cuponRedeem"));
        view(flyer, "viewItIn").performClick();
        assertEquals(EntryActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserRedeemsACardWithTheSessionsEmail() throws Exception {
        Sessions.signIn(server, "bob@example.com", 0);
        server.addFlyer("Cinema ticket", "Two seats for one", false);
        // No load() call is made here; the card is awaited only by its visibility.
        FlyerCard card = TelbeVio.createFlyerCard(host, containerId);
        Waiting.until(() -> card.getVisibility() == View.VISIBLE);
        // A signed-in user gets no email field, and the redemption below is recorded with the
        // session's email.
        assertNull(view(card, "cuponMail"));
        PendingImageView image = (PendingImageView) view(card, "cuponImage");
        Waiting.until(() -> image.getDisplayedDrawable() != null);
        view(card, "cuponRedeem").performClick();
        Waiting.until(() -> view(card, "viewItIn") != null);
        // The image shown before redeeming is still the one displayed after the card switches to
        // its redeemed state, looked up again by name.
        assertEquals(image.getDisplayedDrawable(), ((PendingImageView) view(card, "cuponImage")).getDisplayedDrawable());
        assertEquals("bob@example.com", server.redeemed().get(0).email);
    }

    @Test
    public void pushRewardGreetsTheUserWithTheirPoints() throws Exception {
        // Signs in with 250 points and sets the name on the returned account, which the header
        // must show as "Ann" and "250 points".
        Sessions.signIn(server, "ann@example.com", 250).name = "Ann";
        // Unlike the other tests, the third argument is true here.
        server.addFlyer("Cinema ticket", "Two seats for one", true);
        Flyer flyer = TelbeVio.createFlyer(host, containerId);
        flyer.load();
        // The header view may not exist yet, so it is checked for null before its text is read.
        Waiting.until(() -> view(flyer, "flyer_user_name") != null
                && text(flyer, "flyer_user_name").equals("Ann"));
        assertEquals("250 points", text(flyer, "flyer_user_points"));
        assertEquals("Take Cinema ticket now", text(flyer, "cuponRedeem"));
    }

    /** Nothing loaded, no flyer at the server, a bad email: each refused with a message, nothing redeemed. */
    @Test
    public void refusalsAreShownToTheUser() throws Exception {
        // Created while the server holds no flyer, and not loaded before the first redeem.
        Flyer none = TelbeVio.createFlyer(host, containerId);
        ((TextView) view(none, "cuponMail")).setText("ann@example.com");
        // A redeem before any load is refused with the register_invalid string as a toast.
        view(none, "cuponRedeem").performClick();
        assertEquals(ResourceHelper.getString(host, "register_invalid"), ShadowToast.getTextOfLatestToast());
        none.load();
        // Loading with no flyer on the server toasts "no flyer", closes the dialog and leaves the
        // flyer GONE.
        Waiting.until(() -> "no flyer".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, none.getVisibility());

        server.addFlyer("Cinema ticket", "Two seats for one", false);
        Flyer flyer = TelbeVio.createFlyer(host, containerId);
        // The container still has one child after a second flyer is created in it, so the new
        // flyer replaced the first instead of being added next to it.
        assertEquals(1, ((ViewGroup) host.findViewById(containerId)).getChildCount());
        flyer.load();
        Waiting.until(() -> flyer.getVisibility() == View.VISIBLE);
        ((TextView) view(flyer, "cuponMail")).setText("ann");
        view(flyer, "cuponRedeem").performClick();
        // "ann" is not a valid address: the server's "invalid email" message is toasted, nothing
        // is redeemed and viewItIn never appears.
        Waiting.until(() -> "invalid email".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.redeemed().isEmpty());
        assertNull(view(flyer, "viewItIn"));
    }

    @Test
    public void barsShowThePointsAndOpenTheSdk() throws Exception {
        // The points reach getPoints only after the server round trip, hence the wait for 120.
        TelbeVio.sendPoints(1, 120);
        Waiting.until(() -> TelbeVio.getPoints() == 120);
        // Every ZeeBarType is checked; getNextStartedActivity removes the intent it returns, so
        // each pass checks only the start caused by its own click.
        for (ZeeBarType type : ZeeBarType.values()) {
            UpdatedLayout bar = TelbeVio.createBar(host, type);
            assertEquals("120 points", text(bar, "zee_bar_points"));
            view(bar, "zee_bar_open").performClick();
            assertEquals(EntryActivity.class.getName(),
                    shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
