/*
 * Serves as the main offers screen. Its setup in initTopMenu places the gallery and
 * featured-rewards fragments, finds the featured button and sets the action bar's extra-button
 * flag. bindListeners then attaches a menu presenter and the button's click listener. loadContent,
 * which also runs on reload, fills either the games section or the featured-offers section,
 * depending on the app configuration. On resume, login or register extras on the launching intent
 * open the matching form after a short delay.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telbevio.sdk.AppConfigProvider;
import com.telbevio.sdk.FeaturedButtonListener;
import com.telbevio.sdk.FeaturedCallback;
import com.telbevio.sdk.FeaturedRequest;
import com.telbevio.sdk.GamesCallback;
import com.telbevio.sdk.GamesRequest;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuPresenter;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ShowLoginTask;
import com.telbevio.sdk.ShowRegisterTask;
import com.telbevio.sdk.fragment.FeaturedRewardsFragment;
import com.telbevio.sdk.fragment.ZeeGalleryFragment;

public class EntryActivity extends AbstractActivity {

    /**
     * Created in initTopMenu during onCreate, so it exists before onResume posts to it.
     */
    private Handler handler;

    private Button featuredButton;

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "zr_main");
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        handler = new Handler();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ResourceHelper.getId(this, "mainGallery"), new ZeeGalleryFragment());
        // The fragment is created with no arguments and configured through its setter before being
        // added.
        FeaturedRewardsFragment featuredRewardsFragment = (FeaturedRewardsFragment) Fragment.instantiate(this, FeaturedRewardsFragment.class.getName(), null);
        featuredRewardsFragment.setOfferTitleColor(getResources().getColor(ResourceHelper.getColorId(this, "offer_text")));
        fragmentTransaction.replace(ResourceHelper.getId(this, "featuredRewards"), featuredRewardsFragment);
        // commit only schedules the transaction; the fragments attach on a later main-thread pass.
        fragmentTransaction.commit();

        this.featuredButton = (Button) findViewById(ResourceHelper.getId(this, "mainFeaturedButton"));
        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.LOGINED);

        // Set here, during onCreate, so the value is already in place when onResume reaches
        // BarActivity.refreshActionBar, which reads it.
        actionBarHelper.showExtraButton = true;
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        // Stored on the shared helper, so it is available to the action-bar code in the helper.
        actionBarHelper.menuPresenter = new MenuPresenter(this);
        featuredButton.setOnClickListener(new FeaturedButtonListener(this));
    }

    @Override
    public final void onReload() {
        // Each reload sends a new request with the same fixed size and offset.
        loadContent();
    }

    @Override
    protected final void loadContent() {
        AppConfigProvider appConfigProvider = AppConfigProvider.getInstance();
        ProgressBar progressBar;
        // gamesMode picks which section is visible and which request loads: 10
        // games at 142x142 or 10 featured offers at 180x144, both from offset 0.
        if (appConfigProvider.gamesMode) {
            findViewById(ResourceHelper.getId(this, "mainPopularOffers")).setVisibility(View.GONE);
            findViewById(ResourceHelper.getId(this, "mainGames")).setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) findViewById(ResourceHelper.getId(this, "mainGameProgress"));
            GamesRequest gamesRequest = new GamesRequest(10, 0);
            gamesRequest.setImageSize(142, 142);
            // The callback receives the progress bar of the section that was just made visible.
            GamesCallback gamesCallback = new GamesCallback(this, progressBar);
            gamesRequest.setCallback(gamesCallback);
            RequestManager.getInstance().execute(gamesRequest);
        } else {
            findViewById(ResourceHelper.getId(this, "mainPopularOffers")).setVisibility(View.VISIBLE);
            findViewById(ResourceHelper.getId(this, "mainGames")).setVisibility(View.GONE);
            progressBar = (ProgressBar) findViewById(ResourceHelper.getId(this, "mainFeature"));
            FeaturedRequest featuredRequest = new FeaturedRequest(10, 0);
            featuredRequest.setImageSize(180, 144);
            FeaturedCallback featuredCallback = new FeaturedCallback(this, progressBar);
            featuredRequest.setCallback(featuredCallback);
            RequestManager.getInstance().execute(featuredRequest);
        }
    }

    /**
     * An intent carrying a showLogin extra opens login, otherwise a showRegister extra opens
     * register, each one second after the first resume; login wins if both are set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.getStringExtra("showLogin") != null) {
                Runnable runnable = new ShowLoginTask(this);
                // Posted on the handler created during onCreate, so the form opens on the main
                // thread.
                handler.postDelayed(runnable, 1000);
            } else if (intent.getStringExtra("showRegister") != null) {
                Runnable runnable = new ShowRegisterTask(this);
                handler.postDelayed(runnable, 1000);
            }
            // Each form opens once: a later resume (back from another screen) does not open it again.
            intent.removeExtra("showLogin");
            intent.removeExtra("showRegister");
        }
    }
}
