/*
 * Shows the EULA HTML from ResourceHelper in a WebView under a top menu set for logged-out use, in
 * logged-in menu mode.
 */
package com.telbevio.sdk.activity;

import android.view.View;
import android.webkit.WebView;

import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.ResourceHelper;

public class EulaActivity extends AbstractActivity {
    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "eula");
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        WebView view = (WebView) findViewById(ResourceHelper.getId(this, "eula_view"));
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        String data = ResourceHelper.getEulaHtml(this);
        // The HTML is passed in as inline data with utf-8 encoding and no base URL, so nothing is
        // fetched to display it.
        view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.LOGINED);
    }
}
