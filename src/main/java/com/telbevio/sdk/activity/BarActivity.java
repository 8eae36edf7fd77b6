/*
 * Turns the support action bar into a bar that shows only a custom view, and rebuilds that view on
 * every resume to match the login state. In that rebuild it also refreshes the top menu,
 * re-attaches its register, login and filter listeners, and asks for the options menu to be
 * prepared again. For logged-in users it sends points and profile requests together in one batch.
 * topMenu is assigned only when a subclass's start-up calls initTopMenu, which must happen before
 * onResume reaches refreshActionBar. onReload and openFilter are empty hooks that screens
 * override.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbevio.sdk.ActionBarHelper;
import com.telbevio.sdk.AuthSession;
import com.telbevio.sdk.FilterClickListener;
import com.telbevio.sdk.LoginClickListener;
import com.telbevio.sdk.PointsRequest;
import com.telbevio.sdk.ProfileRequest;
import com.telbevio.sdk.RegisterClickListener;
import com.telbevio.sdk.RequestBatch;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TimestampTag;
import com.telbevio.sdk.UserDataCallback;
import com.telbevio.sdk.WelcomeClickListener;
import com.telbevio.sdk.locale.LocalizedActivity;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.TopMenu;

public abstract class BarActivity extends LocalizedActivity {

    public static void onAccountChanged() {
    }

    public void onReload() {
    }

    public void openFilter() {
    }

    /**
     * Null until initTopMenu runs; onPause checks for that case.
     */
    public TopMenu topMenu;

    /**
     * Holds the action bar, the inflater, the views of the current custom view and the
     * showExtraButton flag that screens set during setup.
     */
    public ActionBarHelper actionBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionBarHelper = new ActionBarHelper(getSupportActionBar(), getLayoutInflater());
        ActionBarHelper helper = this.actionBarHelper;
        // With title, home icon and home button all hidden, the bar shows only the custom view set
        // in refreshActionBar.
        helper.actionBar.setDisplayShowTitleEnabled(false);
        helper.actionBar.setIcon(ResourceHelper.findResourceId(this, "color", "transparent"));
        helper.actionBar.setHomeButtonEnabled(false);
        helper.actionBar.setDisplayShowHomeEnabled(false);
        helper.actionBar.setBackgroundDrawable(getResources().getDrawable(ResourceHelper.getColorId(this, "top_menu_bg_1")));
        helper.actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshActionBar();
    }

    protected void initTopMenu() {
        topMenu = (TopMenu) findViewById(ResourceHelper.getResourceId(this, "id", "mainTopMenu"));
    }

    /**
     * Inflates a new custom view on each call with no parent, so the helper's view references are
     * replaced every time rather than updated.
     */
    public final void refreshActionBar() {
        topMenu.refreshView();

        ActionBarHelper helper = this.actionBarHelper;
        Context context = helper.inflater.getContext();
        boolean showExtraButton = helper.showExtraButton;
        View view;
        if (AuthSession.isLoggedIn()) {
            view = helper.inflater.inflate(ResourceHelper.getResourceId(context, "layout", "action_bar_logined"), null);
            // The logged-in layout gives the helper fresh name and image views; views from an
            // earlier inflation are no longer referenced.
            helper.userNameView = (TextView) view.findViewById(ResourceHelper.getId(context, "topMenuName"));
            helper.bindCustomView(view);
            helper.userImageView = (PendingImageView) view.findViewById(ResourceHelper.getId(context, "topMenuPersonalImg"));
        } else {
            view = helper.inflater.inflate(ResourceHelper.getResourceId(context, "layout", "action_bar"), null);
            View welcomeText = view.findViewById(ResourceHelper.getId(context, "topPanelWelcomeText"));
            // The welcome text is optional in the logged-out layout, so it is wired only when
            // found.
            if (welcomeText != null) {
                welcomeText.setTag(new TimestampTag(System.currentTimeMillis(), 0));
                welcomeText.setOnClickListener(new WelcomeClickListener(helper));
            }
            helper.bindCustomView(view);
        }
        // Screens that set showExtraButton during setup get the extra button shown and enabled
        // after each rebuild.
        if (showExtraButton) {
            helper.extraButtonContainer.setVisibility(View.VISIBLE);
            helper.extraButton.setEnabled(true);
        }
        helper.actionBar.setCustomView(view);

        // Listeners are created again on every refresh and replace the ones set on the previous
        // pass.
        topMenu.setOnRegister(new RegisterClickListener(this));
        topMenu.setOnLogin(new LoginClickListener(this));
        topMenu.setOnFilterClick(new FilterClickListener(this));
        loadUserData(this);
        // Makes AbstractActivity.onPrepareOptionsMenu run again so the Rewards and Account items
        // match the current login state.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (topMenu != null) {
            // Leaving the screen closes any open top-menu form.
            topMenu.hideForms();
        }
    }

    public final void loadUserData(Context context) {
        // Nothing is requested while logged out.
        if (AuthSession.isLoggedIn()) {
            RequestBatch requestBatch = new RequestBatch();
            PointsRequest pointsRequest = new PointsRequest();
            requestBatch.add(pointsRequest);
            ProfileRequest profileRequest = new ProfileRequest();
            requestBatch.add(profileRequest);
            // One callback serves the whole batch and is given both requests, so it can read
            // points and profile results together.
            requestBatch.setCallback(new UserDataCallback(this, pointsRequest, context, profileRequest));
            RequestManager.getInstance().execute(requestBatch);
        }
    }
}
