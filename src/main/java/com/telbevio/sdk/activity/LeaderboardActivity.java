/*
 * Shows a leaderboard list. initTopMenu attaches the adapter. loadContent requests 20 entries with
 * 100x100 images, shows a cancelable loading dialog and hands the response to LeaderboardCallback,
 * which can reach the adapter and dialog through the static getters.
 */
package com.telbevio.sdk.activity;

import android.widget.ListView;

import com.telbevio.sdk.LeaderboardAdapter;
import com.telbevio.sdk.LeaderboardCallback;
import com.telbevio.sdk.LeaderboardRequest;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.BannerSize;

public class LeaderboardActivity extends AbstractActivity {

    private LoadingDialog progressDialog;
    private LeaderboardAdapter adapter;

    public static LoadingDialog getProgressDialog(LeaderboardActivity leaderboardActivity) {
        return leaderboardActivity.progressDialog;
    }

    public static LeaderboardAdapter getAdapter(LeaderboardActivity leaderboardActivity) {
        return leaderboardActivity.adapter;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "leaderboard");
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();
        adapter = new LeaderboardAdapter(this);
        ListView leaderboardList = (ListView) findViewById(ResourceHelper.getId(this, "leaderboardList"));
        leaderboardList.setAdapter(adapter);
        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.NO_POINTS);
    }

    @Override
    protected final void loadContent() {
        super.loadContent();

        // The same value is used for both sides, so the banner size is square: 100 by 100.
        int imageWidth = 100;
        BannerSize bannerSize = new BannerSize(imageWidth, imageWidth);
        LeaderboardRequest leaderboardRequest = new LeaderboardRequest(20, bannerSize);
        // The dialog is kept in a field so the callback can reach it through getProgressDialog.
        progressDialog = LoadingDialog.show(this);
        progressDialog.setCancelable(true);
        LeaderboardCallback leaderboardCallback = new LeaderboardCallback(this);
        leaderboardRequest.setCallback(leaderboardCallback);
        RequestManager.getInstance().execute(leaderboardRequest);
    }
}
