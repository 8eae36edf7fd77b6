/*
 * Drives the SDK's account screens under Robolectric against a TelbeVioServer that starts once per
 * class and is reset before each test. Each test opens an activity, acts on views found by
 * resource name, and checks toasts, visibility, started intents and the server's account fields.
 * Server replies arrive asynchronously, so results are awaited with Waiting.until instead of being
 * read at once. Views are looked up in the activity first and then in its action bar's custom
 * view, where the top menu lives.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Graph;
import com.facebook.Session;
import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.EulaActivity;
import com.telbevio.sdk.activity.GetStartedActivity;
import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.server.TelbeVioServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Login and registration (email, Facebook, Google) in the top menu, the user in the action bar, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class AccountTest {

    /**
     * Shared by every test; setUp resets it, so accounts from one test never reach the next.
     */
    private static TelbeVioServer server;
    /**
     * The activity the view helpers search; set by open or directly by a test.
     */
    private Activity screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TelbeVioServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server.reset();
        // Each test starts only after the SDK has authorized against the freshly reset server.
        Waiting.until(TelbeVio::isAuthorized);
    }

    @Test
    public void loginFormSignsInARegisteredUser() throws Exception {
        // Fields set on the returned account are what the server sends back after login.
        TelbeVioServer.Account ann = server.addUser("ann@example.com", "secret");
        ann.nick = "Annie";
        ann.points = 240;
        open(EntryActivity.class);
        tap("butLogin");
        assertEquals(View.VISIBLE, view("loginForm").getVisibility());
        type("loginMail", "ann@example.com");
        // A wrong password must leave the user signed out and the form open, with an error toast.
        type("loginPassword", "wrong");
        tap("loginButton");
        toastSays("wrong email or password");
        assertFalse(AuthSession.isLoggedIn());
        assertEquals(View.VISIBLE, view("loginForm").getVisibility());

        type("loginPassword", "secret");
        tap("loginButton");
        // After login the top menu shows the nick, not the email, and the points as text.
        Waiting.until(() -> "Annie".equals(text("topMenuName")));
        assertEquals("240", text("topMenuPontsText"));
        // The login button no longer exists in the screen or the action bar, so view returns null.
        assertNull(view("butLogin"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registrationByEmailRefusesATakenAddressAndSignsInANewOne() throws Exception {
        // Registered with no password. Its points are put on the first device's account, which the
        // new user takes over below.
        server.addUser("taken@example.com", null);
        server.devices().get(0).account.points = 70;
        open(EntryActivity.class);
        tap("butRegister");
        assertEquals(View.VISIBLE, view("registerForm").getVisibility());
        TextView terms = view("termsOfUse");
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(EulaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        type("registerMail", "taken@example.com");
        tap("registerButton");
        toastSays("email already registered");
        assertFalse(AuthSession.isLoggedIn());
        assertEquals(View.VISIBLE, view("registerForm").getVisibility());

        type("registerMail", "new@example.com");
        tap("registerButton");
        // A free address is registered and its password is mailed.
        toastSays(string("account_password_mailed"));
        // the device's points go with it to the new user
        Waiting.until(() -> "70".equals(text("topMenuPontsText")));
        // The server confirms what the top menu showed: the 70 points now belong to the new
        // account.
        assertEquals(70, server.account("new@example.com").points);
    }

    @Test
    public void facebookSignInFillsTheRegistration() throws Exception {
        // Stores the profile the Facebook graph returns for user id "fb7".
        Graph.add(new JSONObject().put("id", "fb7").put("email", "cat@example.com").put("first_name", "Cat")
                .put("last_name", "Lee").put("username", "catlee").put("gender", "female").put("birthday", "05/17/1990"));
        open(EntryActivity.class);
        tap("butRegister");
        tapLabelled("account_facebook");
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Session.ACTION_LOGIN, login.getAction());
        // An OK result with the user id makes the SDK fetch that profile and register its email.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_USER_ID, "fb7"));
        toastSays(string("account_password_mailed"));
        TelbeVioServer.Account cat = server.account("cat@example.com");
        // The nick comes from the Facebook username, and "female" is stored as sex 0.
        assertEquals("Cat Lee catlee 0", cat.name + " " + cat.surname + " " + cat.nick + " " + cat.sex);
        // "05/17/1990" is read month first and stored as the millis of local midnight in the
        // default time zone.
        assertEquals(LocalDate.of(1990, 5, 17).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), (long) cat.dob);
        Waiting.until(() -> "catlee".equals(text("topMenuName")));
    }

    @Test
    public void googleSignInRegistersTheAccountChosen() throws Exception {
        // The Google account must exist on the device for the chosen name to be accepted.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("gus@gmail.com", "com.google"));
        open(EntryActivity.class);
        tap("butRegister");
        tapLabelled("account_google");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "gus@gmail.com"));
        toastSays(string("account_password_mailed"));
        assertNotNull(server.account("gus@gmail.com"));
        // The points view appears only once a user is signed in.
        Waiting.until(() -> view("topMenuPontsText") != null);
    }

    @Test
    public void failedSocialSignInIsTold() throws Exception {
        open(EntryActivity.class);
        tap("butRegister");
        tapLabelled("account_facebook");
        // A cancelled Facebook login gives the Facebook failure toast.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        toastSays(string("account_facebook_failed"));
        tapLabelled("account_google");
        // An account name the device lacks gives the Google failure toast, distinct from the
        // Facebook one waited for just before.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "not.on.device@gmail.com"));
        toastSays(string("account_google_failed"));
    }

    @Test
    public void actionBarShowsTheUsersNickOrNameAndAvatar() throws Exception {
        // Bob is signed in before any screen opens, with 15 points.
        TelbeVioServer.Account bob = Sessions.signIn(server, "bob@example.com", 15);
        bob.name = "Bob";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 RGB image as PNG bytes serves as the avatar.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        bob.avatar = png.toByteArray();
        ActivityController<EntryActivity> home = Robolectric.buildActivity(EntryActivity.class).setup();
        screen = home.get();
        PendingImageView avatar = view("topMenuPersonalImg");
        // Both the name and the loaded avatar are awaited, because the image arrives after the
        // text.
        Waiting.until(() -> "Bob".equals(text("topMenuName")) && avatar.getDisplayedDrawable() != null);
        int user = ResourceHelper.getDrawableId(screen, "user");
        // The shown drawable is the downloaded avatar, not the "user" default.
        assertNotEquals(user, shadowOf(avatar.getDisplayedDrawable()).getCreatedFromResId());

        bob.nick = "Bobby";
        bob.avatar = null;
        // Pausing and resuming makes the top menu refresh from the server; the nick now takes the
        // place of the name.
        home.pause().resume();
        Waiting.until(() -> "Bobby".equals(text("topMenuName")));
        PendingImageView none = view("topMenuPersonalImg");
        // With no avatar, the "user" drawable is shown.
        assertEquals(user, shadowOf(none.getDisplayedDrawable()).getCreatedFromResId());
    }

    @Test
    public void logoutFromTheProfileGoesHomeSignedOut() throws Exception {
        Sessions.signIn(server, "dan@example.com", 5);
        open(PersonalActivity.class);
        // clickMenuItem returns true only when the menu handled the item.
        assertTrue(shadowOf(screen).clickMenuItem(ResourceHelper.getId(screen, "mainMenuLogout")));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP sends the user back to the EntryActivity already in the task, closing the
        // screens above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(AuthSession.isLoggedIn());
        // EntryActivity is built from the logout intent to check the signed-out top panel.
        screen = Robolectric.buildActivity(EntryActivity.class, home).setup().get();
        assertNotNull(view("butLogin"));
        assertNotNull(view("topPanelWelcomeText"));
    }

    @Test
    public void welcomeTextOpensTheOnboardingOnce() throws Exception {
        open(EntryActivity.class);
        long shown = System.currentTimeMillis();
        // taps within a second of the last one (or of the bar's showing) are ignored
        Waiting.until(() -> System.currentTimeMillis() - shown >= 1000);
        tap("topPanelWelcomeText");
        assertEquals(GetStartedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The second tap follows at once, inside the second, so nothing more is started.
        tap("topPanelWelcomeText");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The forms close (and open again); the back key leaves the screen only when none is open. */
    @Test
    public void closeButtonAndBackKeyCloseTheForms() throws Exception {
        open(EntryActivity.class);
        tap("butLogin");
        tap("loginExitButton");
        // Runs main-looper work posted up to a second ahead, so the delayed hide has happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, view("loginForm").getVisibility());
        // Two rounds show that the register form opens again after back closes it, and that the
        // activity keeps running meanwhile.
        for (int i = 0; i < 2; i++) {
            tap("butRegister");
            back();
            assertEquals(View.GONE, view("registerForm").getVisibility());
            assertFalse(screen.isFinishing());
        }
        // With no form open, back finishes the activity.
        back();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAConnectionLoginAndRegistrationTellTheUser() throws Exception {
        open(EntryActivity.class);
        // With no active network, both forms refuse at once instead of calling the server.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("butLogin");
        tap("loginButton");
        // Read without waiting: the toast is shown synchronously and no progress dialog stays
        // open.
        assertEquals(string("toast_cant_connect_to_zee"), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clears the first toast so the register check cannot pass on it.
        ShadowToast.reset();
        tap("butRegister");
        tap("registerButton");
        assertEquals(string("toast_cant_connect_to_zee"), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void open(Class<? extends Activity> type) {
        screen = Robolectric.buildActivity(type).setup().get();
    }

    /** A view of the screen or of its action bar. */
    private <T extends View> T view(String name) {
        T found = screen.findViewById(ResourceHelper.getId(screen, name));
        // Views of the top menu live only in the action bar's custom view, so lookups that miss
        // the screen fall back there.
        return found != null ? found : screen.getActionBar().getCustomView().findViewById(ResourceHelper.getId(screen, name));
    }

    private String text(String name) {
        // Returns null for a view that is absent, so Waiting predicates can poll before the view
        // appears.
        return view(name) == null ? null : ((TextView) view(name)).getText().toString();
    }

    private static String string(String name) {
        return ResourceHelper.getString(RuntimeEnvironment.getApplication(), name);
    }

    private void tap(String name) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(view(name).performClick());
    }

    private void tapLabelled(String label) {
        ArrayList<View> found = new ArrayList<View>();
        // Searches only the register form by visible label and requires exactly one match, so the
        // tap hits a single button.
        view("registerForm").findViewsWithText(found, string(label), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
    }

    private void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    private void back() {
        // Down and up are a second of main-looper time apart, and work posted in between runs
        // before the key is released.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void toastSays(String text) throws Exception {
        // Waits for the newest toast to read exactly this text, since it may be shown only after a
        // server reply.
        Waiting.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
