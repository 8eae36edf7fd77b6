package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.CuponF;

/**
 * Passes a click on a coupon's QR image to the coupon's QR code listener, with the image's url.
 */
public class QrClickListener implements View.OnClickListener {

    private final CuponF cupon;

    public QrClickListener(CuponF cupon) {
        this.cupon = cupon;
    }

    @Override
    public void onClick(View v) {
        QrCodeListener listener = CuponF.getQrClickListener(cupon);
        // With no QR listener set, the tap does nothing.
        if (listener != null) {
            listener.showQrCode(CuponF.getQrImage(cupon).getImgUrl());
        }
    }
}
