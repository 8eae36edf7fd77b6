package com.telbevio.sdk.locale;

import android.support.v7.app.ActionBarActivity;

/**
 * The base of the SDK's screens, with the action bar.
 */
public class LocalizedActivity extends ActionBarActivity {
}
