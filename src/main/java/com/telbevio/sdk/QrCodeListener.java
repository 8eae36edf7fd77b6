package com.telbevio.sdk;

/**
 * Hears a click on a coupon's QR code.
 */
public interface QrCodeListener {

    /**
     * Receives the url of the QR image that was tapped.
     */
    void showQrCode(String url);
}
