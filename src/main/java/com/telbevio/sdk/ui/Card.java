package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * A card a host app shows: a layout with a close button that hides the card. Subclasses inflate
 * their own layouts in initViews and bind the shared views with initCardViews.
 */
public class Card extends LinearLayout {
    protected LayoutInflater inflater;

    public Card(Context context) {
        super(context);
        initViews(context);
    }

    public Card(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /** The parent is where the caller adds the card; the card does not add itself. */
    public Card(Context context, ViewGroup parent) {
        super(context);
        initViews(context);
    }

    /**
     * Runs from every constructor, so an override runs before the subclass's own field
     * initializers and must not rely on them.
     */
    protected void initViews(Context context) {
        inflater = InflaterFactory.getInflater(context);
        // With attachToRoot true, card_base is added inside this card rather than replacing it.
        inflater.inflate(ResourceHelper.getLayout(context, "card_base"), this, true);
        initCardViews(context);
    }

    /** Binds the views every card layout has; runs after each inflate. */
    protected void initCardViews(Context context) {
        // Every layout a card inflates needs a view with id cardClose; without one, close is null
        // and the next line throws.
        final View close = findViewById(ResourceHelper.getId(context, "cardClose"));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only hides the card and never removes it, so show can bring it back.
                hide();
            }
        });
    }

    public boolean show() {
        setVisibility(VISIBLE);
        return true;
    }

    public boolean hide() {
        setVisibility(GONE);
        return true;
    }

    public boolean hide(boolean animate) {
        setVisibility(GONE);
        return true;
    }
}
