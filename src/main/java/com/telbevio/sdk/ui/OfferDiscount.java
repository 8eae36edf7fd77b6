/*
 * Builds three text views in code and fills them from an offer: a positive discount shows the
 * percent off, the old price struck through and the new price, while zero or less hides the first
 * two and shows only the plain price in the third view.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;

/**
 * An offer's prices: with a discount, the percent off, the old price struck through and the new
 * price; else the price alone.
 */
public class OfferDiscount extends LinearLayout {

    private final TextView discountView;
    private final TextView lastPriceView;
    private final TextView newPriceView;

    public OfferDiscount(Context context, AttributeSet attrs) {
        super(context, attrs);
        discountView = new TextView(context);
        lastPriceView = new TextView(context);
        // OR-ed into the existing paint flags so the strike-through is added without clearing the
        // others.
        lastPriceView.setPaintFlags(lastPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        newPriceView = new TextView(context);
        // Eight density-independent pixels converted to pixels and rounded: at density 2.0 this is
        // 16, at 1.5 it is 12.
        int gap = Math.round(8 * context.getResources().getDisplayMetrics().density);
        lastPriceView.setPadding(gap, 0, gap, 0);
        addView(discountView);
        addView(lastPriceView);
        addView(newPriceView);
    }

    public void setOffer(int discount, double lastPrice, double newPrice, double price, String currency) {
        Context context = getContext();
        if (discount > 0) {
            discountView.setText(context.getString(
                    ResourceHelper.getIdentifier(context, "string", "home_discount"), discount));
            lastPriceView.setText(formatPrice(lastPrice, currency));
            newPriceView.setText(formatPrice(newPrice, currency));
            discountView.setVisibility(VISIBLE);
            lastPriceView.setVisibility(VISIBLE);
        } else {
            // price is read only in this branch, lastPrice and newPrice only in the other; the
            // new-price view stays visible in both.
            newPriceView.setText(formatPrice(price, currency));
            discountView.setVisibility(GONE);
            lastPriceView.setVisibility(GONE);
        }
    }

    private String formatPrice(double price, String currency) {
        Context context = getContext();
        // The format string receives the currency first and the price second.
        return context.getString(ResourceHelper.getIdentifier(context, "string", "home_price"), currency, price);
    }
}
