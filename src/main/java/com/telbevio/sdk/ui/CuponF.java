/*
 * Coupon view that inflates a base layout at construction and then fills its content stub with
 * either a full layout (image flipper, discount, title, description, points, validity and QR
 * image) or a custom layout holding a single coupon image. One of the two inflate methods must run
 * before the setters are used. The text setters, setImages and setQRImageUrl reach views bound
 * only by the full layout, and setCouponImageUrl reaches the view bound only by the custom layout.
 * The public static getters hand out private fields, and the QR and image listeners are built with
 * this view.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.CouponImageLoadListener;
import com.telbevio.sdk.CouponLoadListener;
import com.telbevio.sdk.QrClickListener;
import com.telbevio.sdk.QrCodeListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.StringUtils;
import com.telbevio.sdk.locale.InflaterFactory;

public class CuponF extends UpdatedLayout {
    private LayoutInflater inflater;
    private ViewStub contentStub;
    private ImageFlipper imageFlipper;
    private TextView description;
    private TextView title;
    private TextView points;
    private TextView valid;
    private OfferDiscount discount;
    private PendingImageView qrImage;
    private PendingImageView couponImage;
    private QrCodeListener qrClickListener;
    private CouponLoadListener couponLoadListener;

    public static PendingImageView getQrImage(CuponF cupon) {
        return cupon.qrImage;
    }

    public static PendingImageView getCouponImage(CuponF cupon) {
        return cupon.couponImage;
    }

    public static QrCodeListener getQrClickListener(CuponF cupon) {
        return cupon.qrClickListener;
    }

    public static CouponLoadListener getCouponLoadListener(CuponF cupon) {
        return cupon.couponLoadListener;
    }

    /**
     * The listener is only stored here; the click handler attached in inflateFullLayout is built
     * with this view, not with the listener.
     */
    public void setOnQrCodeClickListener(QrCodeListener qrClickListener) {
        this.qrClickListener = qrClickListener;
    }


    public CuponF(Context context) {
        super(context);
        init();
    }

    public CuponF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout cupon_f is inflated with this view as root, so its children join this view. The
     * content stub is kept for one of the inflate methods to fill later.
     */
    private void init() {
        final Context c = getContext();
        inflater = InflaterFactory.create(c);
        final LinearLayout inflated = (LinearLayout) inflater.inflate(ResourceHelper.getIdentifier(c, "layout", "cupon_f"), this);
        contentStub = (ViewStub) inflated.findViewById(ResourceHelper.getId(c, "cupon_content"));
    }

    /**
     * The stub is inflated once and then set to null. After either inflate method has run, a later
     * call to either one only looks the views up again, so the first layout chosen stays.
     */
    public final void inflateFullLayout(Context ctx) {
        if (contentStub != null) {
            contentStub.setLayoutResource(ResourceHelper.getLayout(ctx, "cupon_full_inc"));
            contentStub.inflate();
            contentStub = null;
        }
        imageFlipper = (ImageFlipper) findViewById(ResourceHelper.getId(ctx, "cuponImage"));
        discount = (OfferDiscount) findViewById(ResourceHelper.getId(ctx, "cuponDiscount"));
        title = (TextView) findViewById(ResourceHelper.getId(ctx, "cuponTitle"));
        description = (TextView) findViewById(ResourceHelper.getId(ctx, "cuponInformation"));
        points = (TextView) findViewById(ResourceHelper.getId(ctx, "cuponPoints"));
        valid = (TextView) findViewById(ResourceHelper.getId(ctx, "cuponValid"));
        qrImage = (PendingImageView) findViewById(ResourceHelper.getId(ctx, "cuponQRImage"));
        qrImage.setOnClickListener(new QrClickListener(this));
    }

    public final void inflateCustomLayout(Context c) {
        if (contentStub != null) {
            contentStub.setLayoutResource(ResourceHelper.getLayout(c, "cupon_custom_inc"));
            contentStub.inflate();
            contentStub = null;
        }
        // Only the coupon image is bound here; the text views, flipper, discount and QR image stay
        // null unless the full layout was inflated.
        couponImage = (PendingImageView) findViewById(ResourceHelper.getId(c, "customImage"));
    }

    public void setDescription(final String text) {
        description.setText(text);
    }

    public void setTitle(final String text) {
        title.setText(text);
    }

    public void setPoints(final String text) {
        points.setText(text);
    }

    public void setValid(final String text) {
        valid.setText(text);
    }

    /**
     * The code stub is looked up on each call, and inflating it replaces it in the hierarchy, so
     * only the first call finds it and later calls change nothing. A null or empty pin selects the
     * layout without a pin: pin "" gives cupon_code_nopin_inc, while pin "1234" gives
     * cupon_code_inc.
     */
    public void setCodeAndPin(final String code, final String pin) {
        final Context context = getContext();
        final ViewStub stub = (ViewStub) this.findViewById(ResourceHelper.getId(context, "cupon_code_stub"));
        if (stub != null) {
            if (pin == null || pin.length() == 0) {
                stub.setLayoutResource(ResourceHelper.getLayout(context, "cupon_code_nopin_inc"));
            } else {
                stub.setLayoutResource(ResourceHelper.getLayout(context, "cupon_code_inc"));
            }
            final View inflated = stub.inflate();
            final TextView codeView = (TextView) inflated.findViewById(ResourceHelper.getId(context, "cuponCode"));
            final TextView pinView = (TextView) inflated.findViewById(ResourceHelper.getId(context, "cuponPin"));
            // Each text view is set only if the inflated layout contains it.
            if (codeView != null) codeView.setText(code);
            if (pinView != null) pinView.setText(pin);

        }

    }


    /**
     * The URLs go to the flipper before flipping starts, so it begins with the new set.
     */
    public void setImages(String[] images) {
        imageFlipper.setImageUrls(images);
        imageFlipper.startFlipping();
    }

    public final OfferDiscount getDiscount() {
        return discount;
    }

    /**
     * Load QR image to view
     *
     * @param url image url
     */
    public void setQRImageUrl(String url) {
        qrImage.setImgUrl(url);
    }

    /**
     * Load Coupon image to view
     *
     * @param couponImageUrl image url
     */
    public void setCouponImageUrl(String couponImageUrl) {
        // A null or empty URL leaves both the image and its loading listener unchanged.
        if (StringUtils.isNotEmpty(couponImageUrl)) {
            couponImage.setImageLoadingListener(new CouponImageLoadListener(this));
            couponImage.setImgUrl(couponImageUrl);
        }
    }

    /**
     * Load coupon image to view
     *
     * @param couponImageUrl image url
     */
    public void setCouponImageUrl(String couponImageUrl, CouponLoadListener listener) {
        // The listener is stored only when the URL is non-empty, before the load starts. The
        // one-argument overload leaves any earlier stored listener in place.
        if (StringUtils.isNotEmpty(couponImageUrl)) {
            this.couponLoadListener = listener;
            couponImage.setImageLoadingListener(new CouponImageLoadListener(this));
            couponImage.setImgUrl(couponImageUrl);
        }
    }

    /**
     * Both sizes are read in pixels from the cupon_img_width and cupon_img_height dimensions, so
     * they follow the device density.
     */
    public final BannerSize createImageSize() {
        final Context context = getContext();
        final int width = ResourceHelper.getDimensionPixelSize(context, "cupon_img_width");
        final int height = ResourceHelper.getDimensionPixelSize(context, "cupon_img_height");
        return new BannerSize(width, height);
    }

}
