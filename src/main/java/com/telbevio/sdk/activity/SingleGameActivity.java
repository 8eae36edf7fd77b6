/*
 * Shows the details of one game, chosen by the "game_id" intent extra. loadData shows a game
 * restored from saved state directly; otherwise it sends a GameRequest sized for the screen, and
 * the result goes to GameLoadCallback. showGame fills the text views and builds the screenshot and
 * platform views.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.Game;
import com.telbevio.sdk.GameLoadCallback;
import com.telbevio.sdk.GameRequest;
import com.telbevio.sdk.PlatformClickListener;
import com.telbevio.sdk.Platform;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.ZeeImageView;

/**
 * Activity with single game description.
 */
public class SingleGameActivity extends AbstractActivity {

    /**
     * -1 means no game was given; loadData then neither shows nor requests anything.
     */
    private int gameId = -1;

    private Game game;

    private ZeeImageView coverImage;
    private LinearLayout screenshotsLayout;
    private TextView titleView, versionView, devView;
    private TextView descriptionView;
    private LinearLayout platformsLayout;
    private int bannerWidth;
    private int bannerHeight;

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getIdentifier(this, "layout", "single_game");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("game_id", gameId);
        outState.putSerializable("game", game);
    }

    @Override
    protected final void restoreState(Bundle savedInstanceState) {
        // The bundle must not be null here. If the key is missing, getInt returns 0.
        gameId = savedInstanceState.getInt("game_id");
        game = (Game) savedInstanceState.getSerializable("game");
    }

    @Override
    protected final void initViews() {
        super.initViews();
        Intent intent = this.getIntent();
        gameId = intent.getIntExtra("game_id", -1);
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();
        
        coverImage = (ZeeImageView) findViewById(ResourceHelper.getId(this, "singleGameImage"));
        screenshotsLayout = (LinearLayout) findViewById(ResourceHelper.getId(this, "singleGameScreenshotLayout"));
        titleView = (TextView) findViewById(ResourceHelper.getId(this, "singleGameTitle"));
        versionView = (TextView) findViewById(ResourceHelper.getId(this, "singleGameVersion"));
        devView = (TextView) findViewById(ResourceHelper.getId(this, "singleGameDev"));
        descriptionView = (TextView) findViewById(ResourceHelper.getId(this, "singleGameText"));
        platformsLayout = (LinearLayout) findViewById(ResourceHelper.getId(this, "singleGamePlatforms"));


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the smaller screen side capped at 450 px, with the height at 0.67 of the width. For
        // example, 1080x1920 gives a width of 450 and a height of 301 (301.5 truncated by the
        // cast).
        bannerWidth = Math.min(450, Math.min(metrics.heightPixels, metrics.widthPixels));
        bannerHeight = (int) (bannerWidth * 0.67f);
    }

    @Override
    protected final void loadData() {
        if (game != null) {
            showGame(game);
        } else if (gameId != -1) {
            GameRequest request = new GameRequest(gameId);
            request.setBannerSize(new BannerSize(bannerWidth, bannerHeight));
            request.setCallback(new GameLoadCallback(this));
            RequestManager.getInstance().execute(request);
        }
    }

    public final void showGame(Game g) {
        // Kept so that onSaveInstanceState can store it and loadData can redraw from it without a
        // new request.
        game = g;

        coverImage.setImgUrl(g.getImageUrl());
        titleView.setText(g.getTitle());
        versionView.setText(g.getVersion());
        devView.setText(g.getDeveloper().developerName);
        descriptionView.setText(g.getText());

        // adding screenshots
        PendingImageView imageView;
        // Views are appended, not replaced. The image view is added first so that it has layout
        // params to copy. Its right and bottom margins are set to 20 dp, which is 40 px at density
        // 2.0.
        for (String imgUrl : g.getScreenshots()) {
            imageView = new PendingImageView(this, imgUrl);
            screenshotsLayout.addView(imageView);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(imageView.getLayoutParams());
            float density = getApplicationContext().getResources().getDisplayMetrics().density;
            int dp = Math.round(20 * density);
            lparams.setMargins(0, 0, dp, dp);
            imageView.setLayoutParams(lparams);
        }

        // adding platform logos
        PendingImageView platformView;
        LayoutInflater inflater = InflaterFactory.create(this);
        for (Platform p : g.getPlatforms()) {
            // Inflating with attachToRoot false applies the parent's layout params without adding
            // the view, so it is added explicitly after its URL, tag and listener are set.
            platformView = (PendingImageView) inflater.inflate(
                    ResourceHelper.getIdentifier(this, "layout", "platform_button"),
                    platformsLayout,
                    false
            );

            platformView.setImgUrl(p.getImageUrl());
            // The platform's tag goes on the view itself, which is what the click listener is
            // handed.
            platformView.setTag(p.getTag());

            platformView.setOnClickListener(new PlatformClickListener(this));

            platformsLayout.addView(platformView);
        }
        platformsLayout.invalidate();
    }

}
