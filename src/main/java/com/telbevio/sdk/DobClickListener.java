/*
 * Opens a date picker on the profile's date of birth, or on 1 January 1990 when none is stored. On
 * a pick, it saves that day's local-midnight millis in the profile and shows the day formatted in
 * the screen's date view.
 */
package com.telbevio.sdk;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.Calendar;

/**
 * Lets the user pick the date of birth; it is kept as the millis of that day's local midnight.
 */
public class DobClickListener implements View.OnClickListener {

    private final PersonalActivity activity;

    public DobClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Calendar months count from 0, as the picker's do, so the fields pass straight between
        // them.
        Calendar shown = Calendar.getInstance();
        Long dob = PersonalActivity.getProfile(activity).getDob();
        if (dob != null) {
            shown.setTimeInMillis(dob);
        } else {
            // clear() zeroes every field first, so the default day starts at local midnight with
            // no leftover time.
            shown.clear();
            shown.set(1990, Calendar.JANUARY, 1);
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                Calendar date = Calendar.getInstance();
                // Clearing before setting drops the current time of day, so the stored millis are
                // those of midnight on the picked day.
                date.clear();
                date.set(year, month, day);
                PersonalActivity.getProfile(activity).setDob(date.getTimeInMillis());
                PersonalActivity.getDobView(activity).setText(ValidationHelper.formatDate(date.getTime()));
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
    }
}
