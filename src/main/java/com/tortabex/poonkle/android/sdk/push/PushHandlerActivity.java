/*
 * Opens when a notification is tapped. It relaunches the app's launcher activity with the
 * notification extras, reports the click using the n_id extra, and finishes at once.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PushHandlerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.putExtras(getIntent().getExtras());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);

        // The click report is a blocking network post, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatisticsService.sendOnClickResponse(getApplicationContext(), getIntent().getStringExtra("n_id"));
            }
        }).start();

        finish();
    }

}
