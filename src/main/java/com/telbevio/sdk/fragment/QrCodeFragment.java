/*
 * Shows a QR code image. The URL arrives as the "qr_code_url" argument, is stored when
 * setArguments runs and is handed to a PendingImageView in onCreateView. The host must be an
 * ActionBarActivity: onStart hides its support action bar and onStop shows it again, so the bar is
 * hidden only while this fragment is started.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows a QR code image and hides the ActionBar while it is started.
 */
public class QrCodeFragment extends Fragment {

    /**
     * Holds the view with the image from the server.
     */
    private PendingImageView qrImageView;

    /**
     * Holds the url of the QR code.
     */
    private String qrCodeUrl;

    @Override
    public void setArguments(final Bundle bundle) {
        super.setArguments(bundle);

        // Read here so the URL is ready before the view exists; SingleRewardFragment.showQrCode
        // supplies this key.
        qrCodeUrl = bundle.getString("qr_code_url");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();

        View content = inflater.inflate(ResourceHelper.getLayoutId(activity,
                "qrcode_fragment"), container, false);

        qrImageView = (PendingImageView) content.findViewById(ResourceHelper.
                getId(activity, "qrcode_image"));
        // Bundle.getString gives null when the key was absent, so the view then gets a null URL.
        qrImageView.setImgUrl(qrCodeUrl);

        return content;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        // Pairs with the hide in onStart, so popping this fragment restores the bar for the coupon
        // screen.
        super.onStop();

        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
    }
}
