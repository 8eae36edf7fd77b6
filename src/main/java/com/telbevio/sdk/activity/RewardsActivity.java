/*
 * Shows a paged list of rewards. initTopMenu creates the adapter and attaches it to the ListView.
 * loadContent then requests the first page with lastId 0, and loadRewards lets outside classes
 * request later pages by the last loaded id. Each request opens a cancelable loading dialog, which
 * RewardsLoadCallback can reach through getLoadingDialog.
 */
package com.telbevio.sdk.activity;

import android.content.res.Configuration;
import android.widget.ListView;

import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.RewardClickListener;
import com.telbevio.sdk.RewardsAdapter;
import com.telbevio.sdk.RewardsAdapterListener;
import com.telbevio.sdk.RewardsLoadCallback;
import com.telbevio.sdk.RewardsRequest;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;

/**
 * Rewards activity.
 */
public class RewardsActivity extends AbstractActivity {

    private RewardsAdapter adapter;
    private ListView rewardsList;
    private LoadingDialog loadingDialog;

    public static RewardsAdapter getAdapter(RewardsActivity activity) {
        return activity.adapter;
    }

    public static LoadingDialog getLoadingDialog(RewardsActivity activity) {
        return activity.loadingDialog;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getIdentifier(this, "layout", "rewards");
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        // Needs the adapter and list created in initTopMenu, otherwise this throws
        // NullPointerException.
        adapter.setListener(new RewardsAdapterListener(this));
        rewardsList.setOnItemClickListener(new RewardClickListener(this));
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        adapter = new RewardsAdapter(this);

        refreshList();

        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.LOGINED);
    }

    @Override
    protected final void loadContent() {
        super.loadContent();

        requestRewards(0);
    }

    /**
     * Looks the ListView up again and reattaches the same adapter, so items already loaded stay in
     * place after a configuration change.
     */
    private void refreshList() {
        if (rewardsList != null) {
            rewardsList.removeAllViewsInLayout();
            rewardsList = null;
        }
        rewardsList = (ListView) findViewById(ResourceHelper.getId(this, "rewardsList"));
        rewardsList.setAdapter(adapter);
    }

    public static void loadRewards(RewardsActivity activity, Integer lastId) {
        activity.requestRewards(lastId);
    }

    private void requestRewards(Integer lastId) {
        RewardsRequest request = new RewardsRequest(7, lastId);
        request.setImageSize(128, 128);
        // A new dialog replaces the field on every request, so the accessor returns the most
        // recent one.
        loadingDialog = LoadingDialog.show(this);
        loadingDialog.setCancelable(true);
        request.setCallback(new RewardsLoadCallback(this));
        RequestManager.getInstance().execute(request);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshList();
    }

}
