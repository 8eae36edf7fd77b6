/*
 * Shows and edits a user profile and sends changes back to the server. The profile comes from a
 * saved bundle or the "profile" intent extra; if neither has one, loadData creates an empty
 * Profile and asks AuthManager for it, with the result going to ProfileLoadCallback. fillProfile
 * copies a profile into the views and starts the country and language loads. The listener and
 * callback classes get at the activity's private fields through its static accessors. Country,
 * city and language picks are stored in the profile as list indices, and the city lookup depends
 * on the country index already being set. saveProfile builds a ProfileUpdateRequest from the
 * profile and hands it to RequestManager.
 */
package com.telbevio.sdk.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevio.sdk.AvatarConfirmListener;
import com.telbevio.sdk.CitiesCallback;
import com.telbevio.sdk.CityClickListener;
import com.telbevio.sdk.CountriesCallback;
import com.telbevio.sdk.CountryClickListener;
import com.telbevio.sdk.DobClickListener;
import com.telbevio.sdk.LanguageClickListener;
import com.telbevio.sdk.LanguagesCallback;
import com.telbevio.sdk.NameCompleteListener;
import com.telbevio.sdk.NickCompleteListener;
import com.telbevio.sdk.NotifyCheckListener;
import com.telbevio.sdk.ProfileLoadCallback;
import com.telbevio.sdk.ProfileUpdateRequest;
import com.telbevio.sdk.SaveProfileCallback;
import com.telbevio.sdk.SexFemaleCheckListener;
import com.telbevio.sdk.SexMaleCheckListener;
import com.telbevio.sdk.SurnameCompleteListener;
import com.telbevio.sdk.BitmapUtil;
import com.telbevio.sdk.AuthManager;
import com.telbevio.sdk.AuthSession;
import com.telbevio.sdk.City;
import com.telbevio.sdk.Country;
import com.telbevio.sdk.Language;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.Profile;
import com.telbevio.sdk.ItemList;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.Day;
import com.telbevio.sdk.ServerConfig;
import com.telbevio.sdk.ValidationHelper;
import com.telbevio.sdk.ui.EditSwitcher;
import com.telbevio.sdk.ui.NotifiedTextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersonalActivity extends AbstractActivity {

    /**
     * The one working copy of the profile. Listeners edit it, saveProfile reads it, and it is
     * serialized under the "profile" key both in saved state and in intent extras.
     */
    private Profile profile;
    private EditSwitcher nickSwitcher, nameSwitcher, surnameSwitcher;
    private TextView languageView;
    private TextView mailView;
    private NotifiedTextView countryView, cityView;
    private RadioButton sexMaleButton, sexFemaleButton;
    private TextView dobView;
    private CheckBox notifyBox;
    /**
     * Stays null until the CountriesCallback result is stored through setCountries; selectCountry
     * and selectCity read it without checking for null.
     */
    private ItemList<Country> countries;
    private ItemList<Language> languages;

    /**
     * Static accessors like this one let listener and callback classes outside the activity read
     * and replace its private state. The raw ItemList parameter means the element type is not
     * checked at compile time.
     */
    public static void setCountries(PersonalActivity activity, ItemList countries) {
        activity.countries = countries;
    }

    public static ItemList getCountries(PersonalActivity activity) {
        return activity.countries;
    }

    public static Profile getProfile(PersonalActivity activity) {
        return activity.profile;
    }

    public static TextView getLanguageView(PersonalActivity activity) {
        return activity.languageView;
    }

    public static NotifiedTextView getCountryView(PersonalActivity activity) {
        return activity.countryView;
    }

    public static NotifiedTextView getCityView(PersonalActivity activity) {
        return activity.cityView;
    }

    public static TextView getDobView(PersonalActivity activity) {
        return activity.dobView;
    }

    public static ItemList getLanguages(PersonalActivity activity) {
        return activity.languages;
    }

    public static void setLanguages(PersonalActivity activity, ItemList languages) {
        activity.languages = languages;
    }

    public static Context asContext(PersonalActivity activity) {
        return activity;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getIdentifier(this, "layout", "personal");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if we need save data
        Intent intent = getIntent();
        // saveProfile reads the profile field, so that field must already hold the extra's profile
        // when this runs.
        if (intent != null && intent.hasExtra("profile")) {
            saveProfile();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the profile is written here; restoreState reads it back under the same key.
        outState.putSerializable("profile", profile);
    }

    @Override
    protected final void initState() {
        // Passing null makes restoreState fall back to the launching intent's extras.
        restoreState(null);
    }

    @Override
    protected final void restoreState(Bundle savedInstanceState) {
        // A real saved bundle takes priority, and intent extras are used only when there is none.
        // If neither has a profile, the field keeps its value, which is null on a fresh instance,
        // and loadData then fetches the profile from the server.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("profile")) {
                savedInstanceState = intent.getExtras();
            }
        }
        if (savedInstanceState != null) {
            profile = (Profile) savedInstanceState.getSerializable("profile");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceHelper.getIdentifier(this, "menu", "personal_menu"), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Returns false for unknown items so the platform can handle them. Logout clears the session
     * and returns to EntryActivity, closing activities above it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valid = true;
        if (item.getItemId() == ResourceHelper.getId(this, "mainMenuSave")) {
            saveProfile();
        } else if (item.getItemId() == ResourceHelper.getId(this, "mainMenuLogout")) {
            AuthSession.logout();
            Intent intent = new Intent(getApplicationContext(), EntryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (item.getItemId() == ResourceHelper.getId(this, "mainMenuChooseAvater")) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The same request code is checked in onActivityResult to recognise the picked image.
            startActivityForResult(intent, 1124);
        } else {
            valid = false;
        }
        return valid;
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();
        // Each cast throws ClassCastException if the layout holds a different view type. Any id
        // the layout lacks leaves the field null, and bindListeners then fails on it.
        nickSwitcher = (EditSwitcher) findViewById(ResourceHelper.getId(this, "personalNick"));
        nameSwitcher = (EditSwitcher) findViewById(ResourceHelper.getId(this, "personalName"));
        surnameSwitcher = (EditSwitcher) findViewById(ResourceHelper.getId(this, "personalSurname"));
        languageView = (TextView) findViewById(ResourceHelper.getId(this, "personalLanguage"));
        mailView = (TextView) findViewById(ResourceHelper.getId(this, "personalMail"));
        countryView = (NotifiedTextView) findViewById(ResourceHelper.getId(this, "personalCountry"));
        cityView = (NotifiedTextView) findViewById(ResourceHelper.getId(this, "personalCity"));
        sexMaleButton = (RadioButton) findViewById(ResourceHelper.getId(this, "personalSexM"));
        sexFemaleButton = (RadioButton) findViewById(ResourceHelper.getId(this, "personalSexW"));
        dobView = (TextView) findViewById(ResourceHelper.getId(this, "personalDob"));
        notifyBox = (CheckBox) findViewById(ResourceHelper.getId(this, "personalNotify"));

        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.PERSONAL);
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        // Each listener receives the activity and works through its static accessors. These calls
        // need the views assigned in initTopMenu, otherwise they throw NullPointerException.
        nickSwitcher.setOnCompleteListener(new NickCompleteListener(this));
        nameSwitcher.setOnCompleteListener(new NameCompleteListener(this));
        surnameSwitcher.setOnCompleteListener(new SurnameCompleteListener(this));
        languageView.setOnClickListener(new LanguageClickListener(this));
        countryView.setOnClickListener(new CountryClickListener(this));
        cityView.setOnClickListener(new CityClickListener(this));
        sexMaleButton.setOnCheckedChangeListener(new SexMaleCheckListener(this));
        sexFemaleButton.setOnCheckedChangeListener(new SexFemaleCheckListener(this));
        dobView.setOnClickListener(new DobClickListener(this));
        notifyBox.setOnCheckedChangeListener(new NotifyCheckListener(this));
    }

    @Override
    protected final void loadData() {
        // The empty Profile is created before the asynchronous load, so the field is not null
        // while the request is pending.
        if (profile == null) {
            profile = new Profile();
            AuthManager.getInstance().loadProfile(new ProfileLoadCallback(this));
        } else {
            fillProfile(profile);
        }
    }

    public final void fillProfile(Profile p) {
        // Both lists load asynchronously, and only the countries callback is given the profile
        // being shown. The text fields below are filled right away, before either list arrives.
        AuthSession.loadCountries(getApplicationContext(), new CountriesCallback(this, p));
        AuthSession.loadLanguages(getApplicationContext(), new LanguagesCallback(this));

        nickSwitcher.setText(p.getNick());
        nameSwitcher.setText(p.getName());
        surnameSwitcher.setText(p.getSurname());
        mailView.setText(p.getMail());
        // 1 checks the male button and 0 checks the female one. Any other value, for example -1,
        // unchecks both.
        int sex = p.getSex();
        if (sex == 1) {
            sexMaleButton.setChecked(true);
        } else if (sex == 0) {
            sexFemaleButton.setChecked(true);
        } else {
            sexMaleButton.setChecked(false);
            sexFemaleButton.setChecked(false);
        }
        // The date of birth is epoch milliseconds. When it is null the view keeps whatever text it
        // already had.
        if (p.getDob() != null) {
            Date date = new Date(p.getDob());
            dobView.setText(ValidationHelper.formatDate(date));
        }

        notifyBox.setChecked(p.isNotify());
    }

    @Override
    protected final void loadContent() {
        super.loadContent();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar is not applied here. A confirmation dialog is shown first, and
        // AvatarConfirmListener receives the chosen URI.
        if (resultCode == RESULT_OK && requestCode == 1124) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                // propose user to use chosen avatar
                ResourceHelper
                        .showConfirmation(this,
                                ResourceHelper.getString(this, "confirmation_title"),
                                ResourceHelper.getString(this, "confirmation_avatar"),
                                new AvatarConfirmListener(this, selectedImage));
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only dimensions, the second decodes with a sample
     * size aimed at width x height. For example, a 1000x800 image is reduced by a power-of-two
     * factor chosen by BitmapUtil. Throws FileNotFoundException if the URI cannot be opened.
     */
    public static Bitmap decodeSampledBitmap(PersonalActivity activity, Uri uri, int width, int height) throws FileNotFoundException {
        // The first decode only fills options.outWidth and outHeight. calculateSampleSize reads
        // those values from the same options object, so it must run between the two decodes.
        ContentResolver r = activity.getContentResolver();
        AssetFileDescriptor descriptor = r.openAssetFileDescriptor(uri, "r");

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

        // Calculate inSampleSize
        options.inSampleSize = BitmapUtil.calculateSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        try {
            // The descriptor is closed only after the second decode has read from it. A failure to
            // close is ignored because the bitmap is already decoded.
            descriptor.close();
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * Copies the editable profile fields into a request signed with the token from ServerConfig.
     * The server's answer goes to SaveProfileCallback.
     */
    private void saveProfile() {
        ProfileUpdateRequest request = new ProfileUpdateRequest();
        request.setAuthToken(ServerConfig.getInstance().getToken());
        request.setNick(profile.getNick());
        request.setName(profile.getName());
        request.setSurname(profile.getSurname());
        request.setCountryId(profile.getCountryId());
        request.setCityId(profile.getCityId());
        request.setSex(profile.getSex());

        // Calendar months are zero-based, hence the +1. For example, a timestamp falling on 15
        // March gives MONTH 2 and becomes Day(year, 3, 15). Calendar.getInstance uses the device's
        // default time zone. A null date of birth leaves the birth date off the request.
        Calendar c = Calendar.getInstance();
        Long timestamp = profile.getDob();
        if (timestamp != null) {
            c.setTimeInMillis(timestamp);
            request.setBirthDate(
                    new Day(
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DAY_OF_MONTH)
                    )
            );
        }
        request.setNotify(profile.isNotify());
        request.setCallback(new SaveProfileCallback(this));

        RequestManager.getInstance().execute(request);
    }

    /**
     * Searches by id but stores the list index. For example, with country ids [4, 7, 9] and id 7,
     * the index becomes 1. An id that is not found leaves the view and the profile unchanged.
     * countries must already be loaded.
     */
    public static void selectCountry(PersonalActivity activity, int id) {
        for (int i = 0; i < activity.countries.size(); i++) {
            if (activity.countries.get(i).getId() == id) {
                activity.countryView.setText(activity.countries.get(i).getName());
                activity.profile.setCountryIndex(i);
                break;
            }
        }
    }

    public static void selectCity(PersonalActivity activity, int id) {
        // Uses the country index stored by selectCountry, so the country must be chosen first. An
        // unmatched city id changes nothing.
        Country country = activity.countries.get(activity.profile.getCountryIndex());
        List<City> cities = country.getCities();
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getId() == id) {
                activity.cityView.setText(cities.get(i).getName());
                activity.profile.setCityIndex(i);
                break;
            }
        }
    }

    public static void selectLanguage(PersonalActivity activity, int id) {
        for (int i = 0; i < activity.languages.size(); i++) {
            // Works like selectCountry, but reads Language's public id and name fields and stores
            // the index as the language index.
            if (activity.languages.get(i).id == id) {
                activity.languageView.setText(activity.languages.get(i).name);
                activity.profile.setLanguageIndex(i);
                break;
            }
        }
    }

    /**
     * Starts loading the cities of the country with this id, with the result going to
     * CitiesCallback.
     */
    public static void loadCities(PersonalActivity personalActivity, int id) {
        CitiesCallback callback = new CitiesCallback(personalActivity);
        ServerConfig.getInstance().loadCountryCities(personalActivity, id, callback);
    }
}
