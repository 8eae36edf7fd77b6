/*
 * Handles a tap on the city field. From the profile's current country it builds an array of city
 * names and shows them in a dialog. On a choice it stores the chosen city's id in the profile and
 * selects it on the screen.
 */
package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.List;

/**
 * Lets the user pick the city from the cities of the chosen country.
 */
public class CityClickListener implements View.OnClickListener {

    private final PersonalActivity activity;

    public CityClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ItemList<Country> countries = PersonalActivity.getCountries(activity);
        int index = PersonalActivity.getProfile(activity).getCountryIndex();
        // Nothing happens when countries are not loaded or the country index is out of range, the
        // same guard CitiesCallback uses.
        if (countries == null || index < 0 || index >= countries.size()) {
            return;
        }
        // Declared final so the dialog's anonymous listener can read it later.
        final List<City> cities = countries.get(index).getCities();
        // An empty list, as Country holds before its cities are set, shows no dialog.
        if (cities.isEmpty()) {
            return;
        }
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceHelper.getString(activity, "profile_city"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into names, which was built in the same order as
                        // cities, so it maps back to the chosen city.
                        int id = cities.get(which).getId();
                        PersonalActivity.getProfile(activity).setCityId(id);
                        PersonalActivity.selectCity(activity, id);
                    }
                })
                .show();
    }
}
