/*
 * Handles the cities answer for the profile screen. It attaches the result to the profile's
 * current country and, if the profile has a city, selects it. A failure toasts the message.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Gives the loaded cities to the profile's country and shows the profile's city.
 */
public class CitiesCallback implements RequestCallback<ItemList<City>> {

    private final PersonalActivity activity;

    public CitiesCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ItemList<City> result) {
        Profile profile = PersonalActivity.getProfile(activity);
        ItemList<Country> countries = PersonalActivity.getCountries(activity);
        int index = profile.getCountryIndex();
        // Drops the result when countries are not loaded or the country index is out of range, for
        // example a negative index.
        if (countries == null || index < 0 || index >= countries.size()) {
            return;
        }
        countries.get(index).setCities(result);
        // setCities runs first, so the city list is in place when selectCity runs; a city id of -1
        // skips the selection.
        if (profile.getCityId() != -1) {
            PersonalActivity.selectCity(activity, profile.getCityId());
        }
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
