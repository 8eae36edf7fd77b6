/*
 * Receives the outcome of loading one coupon for the single-coupon fragment, and both outcomes
 * first dismiss the loading dialog. On failure it shows the error in a long toast. On success it
 * fills the fragment's coupon view in one of two layouts, and only the full layout also hands the
 * validity to the fragment and messages the fragment's handler.
 */
package com.telbevio.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.telbevio.sdk.fragment.SingleRewardFragment;
import com.telbevio.sdk.ui.CuponF;

/**
 * Shows a loaded coupon: its custom image when it has one, else the full coupon with its QR code,
 * code and the countdown of its validity.
 */
public class RewardResponseCallback implements RequestCallback<Cupon> {

    private final SingleRewardFragment fragment;
    private final Context context;
    private final Dialog dialog;

    public RewardResponseCallback(SingleRewardFragment fragment, Context context, Dialog dialog) {
        this.fragment = fragment;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Cupon cupon) {
        dialog.dismiss();
        CuponF view = SingleRewardFragment.getCuponView(fragment);
        // A non-empty custom image stands in for the whole coupon, so this branch sets no other
        // field, no validity and sends no handler message.
        if (StringUtils.isNotEmpty(cupon.customImage)) {
            view.inflateCustomLayout(context);
            view.setCouponImageUrl(cupon.customImage);
        } else {
            view.inflateFullLayout(context);
            view.setTitle(cupon.title);
            view.setDescription(cupon.information);
            view.setPoints(context.getString(ResourceHelper.getIdentifier(context, "string", "rewards_points"),
                    cupon.points));
            view.setImages(cupon.images.toArray(new String[cupon.images.size()]));
            view.getDiscount().setOffer(cupon.discount, cupon.lastPrice, cupon.newPrice, cupon.price, "$");
            view.setQRImageUrl(cupon.qrUrl);
            view.setCodeAndPin(cupon.code, cupon.pin);
            SingleRewardFragment.setValidity(fragment, cupon.validity);
            // Sent only after setValidity, so the validity is already stored when the handler
            // runs.
            SingleRewardFragment.getHandler(fragment).sendEmptyMessage(10);
        }
    }

    @Override
    public void onFailure(String error) {
        dialog.dismiss();
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }
}
