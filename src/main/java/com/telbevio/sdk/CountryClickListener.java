/*
 * Handles a tap on the country field by showing the loaded countries' names in a dialog. Picking
 * one stores and selects the country, clears the profile's city id, city index and shown city
 * text, then requests that country's cities.
 */
package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Lets the user pick the country from the loaded ones; the city is cleared and the country's
 * cities are loaded.
 */
public class CountryClickListener implements View.OnClickListener {

    private final PersonalActivity activity;

    public CountryClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final ItemList<Country> countries = PersonalActivity.getCountries(activity);
        // While the countries are not loaded (null), no dialog is shown.
        if (countries == null) {
            return;
        }
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceHelper.getString(activity, "profile_country"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into names, built in the same order as countries.
                        int id = countries.get(which).getId();
                        Profile profile = PersonalActivity.getProfile(activity);
                        profile.setCountryId(id);
                        PersonalActivity.selectCountry(activity, id);
                        // The old city belongs to the previous country, so it is cleared before
                        // the new cities load; -1 is the value CitiesCallback treats as no city.
                        profile.setCityId(-1);
                        profile.setCityIndex(-1);
                        PersonalActivity.getCityView(activity).setText("");
                        // Until this answer arrives, the new country's city list may be empty, and
                        // CityClickListener then shows no dialog.
                        PersonalActivity.loadCities(activity, id);
                    }
                })
                .show();
    }
}
