/*
 * Stand-in for appcompat-v7's ActionBarActivity (not served by Maven Central): a FragmentActivity
 * whose support action bar is the platform's own, for the members the TelbeVio SDK calls.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }
}
