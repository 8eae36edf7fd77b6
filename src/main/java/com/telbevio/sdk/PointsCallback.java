/*
 * Hands the points loaded by a request to the top menu, or shows the failure as a long toast using
 * the menu's context.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Shows the user's points, once loaded, in the top menu.
 */
public class PointsCallback implements RequestCallback<Integer> {

    private final TopMenu menu;

    public PointsCallback(TopMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onSuccess(Integer points) {
        menu.setPoints(points);
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(menu.getContext(), error, Toast.LENGTH_LONG).show();
    }
}
