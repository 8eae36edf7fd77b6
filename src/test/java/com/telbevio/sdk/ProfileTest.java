/*
 * Robolectric tests that drive the personal profile screen, the EditSwitcher widget, the
 * onboarding pager and the EULA web view against a TelbeVioServer started once for the class. Each
 * test starts from a reset server and waits for TelbeVio to report authorization. Where a test
 * needs an account, it signs one in through Sessions, seeds countries, cities, languages or
 * account fields on the server, and then reads results back from the views and from the server's
 * account objects. The helpers resolve views by resource name through ResourceHelper, read the
 * text a field shows, and pick items from the latest alert dialog.
 */
package com.telbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevio.sdk.activity.EulaActivity;
import com.telbevio.sdk.activity.GetStartedActivity;
import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.EditSwitcher;
import com.telbevio.server.TelbeVioServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, the onboarding and the EULA screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZeeApplication.class)
public class ProfileTest {

    /**
     * One server is shared by every test in the class; it is started once and reset before each
     * test rather than started anew.
     */
    private static TelbeVioServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TelbeVioServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Resetting before the wait keeps data added by an earlier test from carrying over into
        // this one.
        server.reset();
        // The screens send requests as soon as they are created, so no activity is built until
        // TelbeVio reports it is authorized.
        Waiting.until(TelbeVio::isAuthorized);
    }

    /**
     * The id is looked up by layout name at run time; the generic return type lets callers assign
     * to the view type they expect without a cast, so a wrong type fails with ClassCastException
     * at the call site.
     */
    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(ResourceHelper.getId(activity, name));
    }

    private static String text(Activity activity, String name) {
        View view = view(activity, name);
        // An EditSwitcher shows its value in child 0 and swaps to an EditText for editing, so the
        // shown text is read from that child; any other view is read directly as a TextView.
        return ((TextView) (view instanceof EditSwitcher ? ((EditSwitcher) view).getChildAt(0) : view)).getText().toString();
    }

    private static void choose(View field, int item) {
        // Clicking the field opens an item-list dialog, and the item is picked by index in the
        // latest AlertDialog, so this only works if the click really opened a new dialog.
        field.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static PersonalActivity open() throws Exception {
        // The profile loads asynchronously after setup; a non-empty mail field is taken as the
        // sign that the server's profile has been bound to the views.
        PersonalActivity screen = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Waiting.until(() -> !text(screen, "personalMail").isEmpty());
        return screen;
    }

    /** Edits every field west of UTC, saves, and a new screen shows them all (the birth day too). */
    @Test
    public void editedProfileIsSavedAndComesBack() throws Exception {
        // A zone west of UTC checks that the birth date picked, saved and reloaded still reads
        // 17.05.1990 rather than a neighbouring day; the finally block restores the previous
        // default for later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TelbeVioServer.Country latvia = server.addCountry("Latvia");
            latvia.addCity("Riga");
            TelbeVioServer.Country estonia = server.addCountry("Estonia");
            estonia.addCity("Narva");
            estonia.addCity("Tallinn");
            server.addLanguage("English");
            server.addLanguage("Latvian");
            // The account's nick, country and city are set on the server object before the screen
            // opens, so the first load shows annie in Latvia, Riga.
            TelbeVioServer.Account account = Sessions.signIn(server, "ann@example.com", 0);
            account.nick = "annie";
            account.countryId = latvia.id;
            account.cityId = latvia.cities.get(0).id;
            PersonalActivity screen = open();
            // Riga being shown confirms that the preset city is bound before any edit starts.
            Waiting.until(() -> text(screen, "personalCity").equals("Riga"));

            // the nick completes on losing focus, the name on Enter
            EditSwitcher nick = view(screen, "personalNick");
            // Clicking swaps the switcher to its EditText, which getCurrentView then returns.
            nick.performClick();
            ((EditText) nick.getCurrentView()).setText("queen");
            // Losing focus is what commits the nick; the assertion reads child 0 to confirm the
            // text was copied back.
            nick.getCurrentView().clearFocus();
            assertEquals("queen", text(screen, "personalNick"));
            EditSwitcher name = view(screen, "personalName");
            name.performClick();
            EditText nameEdit = (EditText) name.getCurrentView();
            nameEdit.setText("Ann");
            // A full down/up Enter pair commits the name, and child 0 must then be visible again,
            // meaning the switcher has flipped back from editing.
            nameEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            nameEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertEquals("Ann", text(screen, "personalName"));
            assertTrue(name.getChildAt(0).isShown());
            EditSwitcher surname = view(screen, "personalSurname");
            surname.performClick();
            ((EditText) surname.getCurrentView()).setText("Berzina");
            surname.getCurrentView().clearFocus();

            view(screen, "personalSexW").performClick();
            view(screen, "personalNotify").performClick();
            view(screen, "personalDob").performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so 4 is May; idling the main looper runs the work
            // queued by the OK click before the field is read.
            picker.updateDate(1990, 4, 17);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("17.05.1990", text(screen, "personalDob"));
            // The language list must have arrived before choose, otherwise the dialog would have
            // no item 1.
            Waiting.until(() -> PersonalActivity.getLanguages(screen) != null);
            // Item 1 is the second language added, Latvian.
            choose(view(screen, "personalLanguage"), 1);
            assertEquals("Latvian", text(screen, "personalLanguage"));
            // another country clears the city and offers that country's cities
            choose(view(screen, "personalCountry"), 1);
            assertEquals("", text(screen, "personalCity"));
            // The cities of the newly chosen country, Estonia at index 1, arrive after the choice;
            // once they have, item 1 is Tallinn, the second city added after Narva.
            Waiting.until(() -> !((Country) PersonalActivity.getCountries(screen).get(1)).getCities().isEmpty());
            choose(view(screen, "personalCity"), 1);
            assertEquals("Tallinn", text(screen, "personalCity"));

            // Saving goes through the options menu, and the profile_saved toast marks the server's
            // reply.
            shadowOf(screen).clickMenuItem(ResourceHelper.getId(screen, "mainMenuSave"));
            Waiting.until(() -> ResourceHelper.getString(screen, "profile_saved").equals(ShadowToast.getTextOfLatestToast()));

            // A fresh screen reloads everything from the server, so these checks prove the values
            // were stored and not just kept in the first screen's views.
            PersonalActivity again = open();
            Waiting.until(() -> text(again, "personalCity").equals("Tallinn"));
            assertEquals("queen", text(again, "personalNick"));
            assertEquals("Ann", text(again, "personalName"));
            assertEquals("Berzina", text(again, "personalSurname"));
            assertEquals("Estonia", text(again, "personalCountry"));
            assertEquals("17.05.1990", text(again, "personalDob"));
            assertTrue(((CompoundButton) view(again, "personalSexW")).isChecked());
            assertTrue(((CompoundButton) view(again, "personalNotify")).isChecked());
        } finally {
            // Restored even when an assertion fails, so later tests see the original zone.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A lone EditSwitcher in a plain Activity: one Enter press, sent as key down and then key up,
     * must call the complete listener exactly once with the typed text, not once per event.
     */
    @Test
    public void enterReportsTheEditedTextOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditSwitcher switcher = new EditSwitcher(activity);
        activity.setContentView(switcher);
        List<String> completed = new ArrayList<String>();
        switcher.setOnCompleteListener(text -> completed.add(text.toString()));
        switcher.performClick();
        EditText edit = (EditText) switcher.getCurrentView();
        edit.setText("Ann");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("Ann"), completed);
    }

    /**
     * A Profile passed in the intent extra named profile is shown at once and sent to the server
     * without any save click; the test waits until the server account has the nick and then checks
     * that sex 1 arrived as well.
     */
    @Test
    public void profileGivenToTheScreenIsSentAtOnce() throws Exception {
        TelbeVioServer.Account account = Sessions.signIn(server, "bob@example.com", 0);
        Profile profile = new Profile();
        profile.setNick("bobby");
        profile.setSex(1);
        PersonalActivity screen = Robolectric.buildActivity(PersonalActivity.class,
                new Intent().putExtra("profile", profile)).setup().get();
        // No wait is needed here, so the nick from the extra is bound during setup.
        assertEquals("bobby", text(screen, "personalNick"));
        Waiting.until(() -> "bobby".equals(account.nick));
        assertEquals(1, account.sex);
    }

    /** A refusal of the server, on loading and on saving, is shown to the user. */
    @Test
    public void refusalsAreShown() throws Exception {
        // Nobody is signed in after the reset, so loading fails and the server's refusal text
        // appears as a toast.
        PersonalActivity screen = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        Waiting.until(() -> "not logged in".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast record makes the second wait prove that the save attempt produced its
        // own toast, not the one left from loading.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(ResourceHelper.getId(screen, "mainMenuSave"));
        Waiting.until(() -> "not logged in".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chosenPictureBecomesTheAvatarAfterConfirmation() throws Exception {
        TelbeVioServer.Account account = Sessions.signIn(server, "cat@example.com", 0);
        PersonalActivity screen = open();
        // A real 300x200 PNG written to the app's files dir gives the picker result a readable
        // file URI.
        File png = new File(screen.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).clickMenuItem(ResourceHelper.getId(screen, "mainMenuChooseAvater"));
        // The menu item starts the picker for a result; its intent is taken from the shadow and
        // answered with the file URI, as if the user had picked it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A confirmation dialog comes first, and only after its positive button is pressed does
        // the upload happen, after which the server account holds non-empty avatar bytes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> ResourceHelper.getString(screen, "profile_avatar_saved").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.avatar.length > 0);
    }

    /** A cancelled pick asks nothing; a picture that cannot be read is told and not sent. */
    @Test
    public void avatarPickCancelledOrUnreadable() throws Exception {
        Sessions.signIn(server, "dan@example.com", 0);
        PersonalActivity screen = open();
        shadowOf(screen).clickMenuItem(ResourceHelper.getId(screen, "mainMenuChooseAvater"));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled result with no data must open no dialog at all.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // gone.png is never written, so the read fails after confirming; idling the looper lets
        // the toast post, and the server must have seen no request on the profile/avatar route.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(screen.getFilesDir(), "gone.png"))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceHelper.getString(screen, "profile_avatar_unreadable"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().stream().noneMatch(r -> r.route.equals("profile/avatar")));
    }

    /** Pages advance every 5 s and move the markers until a touch; paging by hand moves them too. */
    @Test
    public void onboardingAdvancesUntilTouchedAndEnds() throws Exception {
        // The pager starts on page 0 with the first marker checked; 5 s of idle looper time moves
        // it to page 1 and marker 2.
        GetStartedActivity onboarding = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        ViewPager pager = view(onboarding, "pager");
        RadioGroup markers = view(onboarding, "gs_markers");
        assertEquals(ResourceHelper.getId(onboarding, "gs_marker1"), markers.getCheckedRadioButtonId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ResourceHelper.getId(onboarding, "gs_marker2"), markers.getCheckedRadioButtonId());
        long now = SystemClock.uptimeMillis();
        // A down touch on the pager stops the auto-advance, so 10 more idle seconds, room for two
        // more steps, still leave it on page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());

        // Paging by hand to page 2 also checks gs_marker3 once the looper runs.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceHelper.getId(onboarding, "gs_marker3"), markers.getCheckedRadioButtonId());
        // button_tap on the last page finishes the activity; a second instance checks that the
        // skip button finishes it from the first page.
        view(onboarding, "button_tap").performClick();
        assertTrue(onboarding.isFinishing());

        GetStartedActivity skipped = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        view(skipped, "skip_button").performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void eulaScreenShowsTheEula() {
        // The EULA is loaded through loadDataWithBaseURL, and the check only requires its HTML to
        // contain the Terms of use heading.
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        WebView web = view(eula, "eula_view");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Terms of use</h1>"));
    }
}
