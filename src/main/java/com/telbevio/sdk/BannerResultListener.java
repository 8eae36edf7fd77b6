package com.telbevio.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.telbevio.sdk.fragment.ZeeGalleryFragment;

import java.util.List;

/**
 * Puts the banners received into the home gallery.
 */
public class BannerResultListener implements RequestCallback<List<Banner>> {

    private final ZeeGalleryFragment fragment;

    public BannerResultListener(ZeeGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<Banner> banners) {
        // The banners are sized for the fragment's banner height and screen size at the moment
        // they arrive.
        ZeeGalleryFragment.updateBanners(fragment, banners,
                ZeeGalleryFragment.getBannerHeight(fragment),
                ZeeGalleryFragment.getScreenSize(fragment));
    }

    @Override
    public void onFailure(String error) {
        // The answer may come after the fragment has left its activity.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }
}
