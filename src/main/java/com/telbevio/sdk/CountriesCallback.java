/*
 * Handles the countries answer. It stores the list on the profile screen. If the profile already
 * has a country, it selects that country and requests that country's cities.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the loaded countries on the profile screen, shows the profile's country and loads its
 * cities.
 */
public class CountriesCallback implements RequestCallback<ItemList<Country>> {

    private final PersonalActivity activity;
    private final Profile profile;

    public CountriesCallback(PersonalActivity activity, Profile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public void onSuccess(ItemList<Country> result) {
        // Stored first, since selectCountry and later CitiesCallback look the countries up through
        // the screen.
        PersonalActivity.setCountries(activity, result);
        int countryId = profile.getCountryId();
        // A country id of -1 means none, so neither a selection nor a cities request happens.
        if (countryId != -1) {
            PersonalActivity.selectCountry(activity, countryId);
            PersonalActivity.loadCities(activity, countryId);
        }
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
