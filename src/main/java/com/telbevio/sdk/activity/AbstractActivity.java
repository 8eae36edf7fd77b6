/*
 * Runs the shared start-up sequence of every screen built on it. onCreate sets the layout and then
 * calls the hooks in a fixed order: views, restored or fresh state, top menu, listeners, data and
 * content. It also supplies a common options menu whose three entries open the offers, rewards and
 * account screens. Rewards and Account are enabled only while AuthSession reports a login. While
 * logged out, the back key first closes an open top-menu form before it acts on the screen.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.telbevio.sdk.AuthSession;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SdkComponent;
import com.telbevio.sdk.ZeeApplication;

public abstract class AbstractActivity extends BarActivity {

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void initState() {
    }

    protected void bindListeners() {
    }

    protected void loadData() {
    }

    protected void loadContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        // A non-null bundle means the screen is being recreated, so saved state is restored
        // instead of built anew.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            initState();
        }
        initTopMenu();
        bindListeners();
        loadData();
        loadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceHelper.getResourceId(this, "menu", "main_menu"), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again each time BarActivity.refreshActionBar invalidates the menu, so these enabled
        // flags follow login changes.
        MenuItem mainItemRewards = menu.findItem(ResourceHelper.getResourceId(this, "id", "mainMenuRewards"));
        mainItemRewards.setEnabled(AuthSession.isLoggedIn());
        MenuItem mainItemAccount = menu.findItem(ResourceHelper.getResourceId(this, "id", "mainMenuAccount"));
        mainItemAccount.setEnabled(AuthSession.isLoggedIn());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        if (item.getItemId() == ResourceHelper.getResourceId(this, "id", "mainMenuOffers")) {
            intent = new Intent(getApplicationContext(), EntryActivity.class);
            // CLEAR_TOP returns to an existing EntryActivity in the back stack and finishes the
            // screens above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (item.getItemId() == ResourceHelper.getResourceId(this, "id", "mainMenuRewards")) {
            intent = new Intent(getApplicationContext(), RewardsActivity.class);
        } else if (item.getItemId() == ResourceHelper.getResourceId(this, "id", "mainMenuAccount")) {
            intent = new Intent(getApplicationContext(), PersonalActivity.class);
        }

        // Stays false for any item other than the three known ids, so the tap is reported as not
        // handled.
        boolean result = false;
        if (intent != null) {
            startActivity(intent);
            result = true;
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        if (AuthSession.isLoggedIn()) {
            result = super.dispatchKeyEvent(event);
        } else {
            // While logged out, the back key first closes an open top menu
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && topMenu.isFormShown()) {
                // super.dispatchKeyEvent is skipped here, so this back press only closes the forms
                // and the screen itself stays open.
                topMenu.hideForms();
                result = false;
            } else {
                result = super.dispatchKeyEvent(event);
            }
        }
        return result;
    }

    /**
     * Subclasses use this to reach the process-wide component held by ZeeApplication, for example
     * to load offers data.
     */
    protected final SdkComponent getApp() {
        getApplication();
        return ZeeApplication.getManager();
    }
}
