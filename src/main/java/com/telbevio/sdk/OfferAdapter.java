package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers screen's rows: each offer's image, title and points. Showing the last row asks the
 * callback for the next page, from the count of offers held, unless the end is reached or a page
 * is already on its way.
 */
public class OfferAdapter extends BaseAdapter {

    private final FeaturedOffersActivity activity;
    private final List<Offer> offers = new ArrayList<Offer>();
    /**
     * Called with the offset of the next page; null means the list never asks for more.
     */
    private ResultCallback<Integer> callback;
    private boolean endReached;
    /**
     * Set when a page is asked for and cleared only in addOffers, so only one page is asked for at
     * a time.
     */
    private boolean loading;

    public OfferAdapter(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    public void setCallback(ResultCallback<Integer> callback) {
        this.callback = callback;
    }

    /**
     * Set true once the last page has come; paging stops until clear.
     */
    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    /** Empties the list; its paging starts again. */
    public void clear() {
        offers.clear();
        // The list is emptied, so paging can start again from offset 0.
        endReached = false;
        notifyDataSetChanged();
    }

    /** Adds a page that has come. */
    public void addOffers(List<Offer> page) {
        // Cleared before the rows change, so the last row of the new page may ask for the next
        // one.
        loading = false;
        offers.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Offer getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The offer's id is the row id, so rows keep their ids when pages are added.
        return offers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = InflaterFactory.getInflater(activity)
                    .inflate(ResourceHelper.getLayoutId(activity, "offer_list_item"), parent, false);
        }
        Offer offer = offers.get(position);
        ((PendingImageView) view.findViewById(ResourceHelper.getId(activity, "offerListImage")))
                .setImgUrl(offer.getImage());
        ((TextView) view.findViewById(ResourceHelper.getId(activity, "offerListTitle")))
                .setText(offer.getTitle());
        ((TextView) view.findViewById(ResourceHelper.getId(activity, "offerListPoints")))
                .setText(activity.getString(ResourceHelper.getResourceId(activity, "string", "offer_list_points"),
                        offer.getPoints()));

        // Only showing the last row asks for more, e.g. with 20 offers, showing row 19 asks for
        // offset 20.
        if (position == offers.size() - 1 && !endReached && !loading && callback != null) {
            // Set before the call, so a getView during the request does not ask again.
            loading = true;
            callback.onResult(offers.size());
        }
        return view;
    }
}
