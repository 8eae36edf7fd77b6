/*
 * Shows a paged list of offers, narrowed by the filter stored in the app's OffersData. loadData
 * asks the app component for that data, and handleOffers passes it to applyOffers, which copies
 * the category, sort options, brand ids, type ids and location into fields. fetchOffers builds a
 * request for 10 items at a given offset from those fields, shows a cancelable loading dialog and
 * hands the response to OffersResponseCallback. The filter screen opens with request code 1323.
 * When it returns RESULT_OK, the filter is applied again from offerData and the list restarts at
 * offset 0. The static accessors let the helper classes reach the private adapter, dialog and
 * fetch method.
 */
package com.telbevio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.telbevio.sdk.FilterItem;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.LocationItem;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.OfferAdapter;
import com.telbevio.sdk.OfferAdapterCallback;
import com.telbevio.sdk.OfferFilterData;
import com.telbevio.sdk.OfferItemClickListener;
import com.telbevio.sdk.OffersData;
import com.telbevio.sdk.OffersLoadCallback;
import com.telbevio.sdk.OffersRequest;
import com.telbevio.sdk.OffersResponseCallback;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SortOption;

import java.util.ArrayList;
import java.util.List;

public class FeaturedOffersActivity extends AbstractActivity {
    /**
     * Read by onActivityResult when the filter changes; it is not assigned in this class.
     */
    public OffersData offerData;
    private ListView featuredList;
    private OfferAdapter adapter;
    private int largeImageWidth;
    private int largeImageHeight;
    private LoadingDialog progressDialog;
    /**
     * In these filter fields, null lists and -1 ids mean "no filter", because fetchOffers skips
     * them.
     */
    private List<Integer> brandIds;
    private List<Integer> typeIds;
    private List<SortOption> sortOptions;
    private int locationId = -1;
    private int locationType = -1;
    private int categoryId = -1;

    public static OfferAdapter getAdapter(FeaturedOffersActivity featuredOffersActivity) {
        return featuredOffersActivity.adapter;
    }

    public static LoadingDialog getProgressDialog(FeaturedOffersActivity featuredOffersActivity) {
        return featuredOffersActivity.progressDialog;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "featured_offers");
    }

    @Override
    protected final void loadData() {
        super.loadData();
        getApp().loadOffersData(new OffersLoadCallback(this));
    }

    public static void handleOffers(FeaturedOffersActivity featuredOffersActivity, OffersData offerData) {
        featuredOffersActivity.applyOffers(offerData);
    }

    private void applyOffers(OffersData offerData) {

        // A null argument leaves the previous filter fields unchanged.
        if (offerData != null) {
            OfferFilterData filterData = offerData.getFilterData();

            // A missing category becomes -1, so requests carry no category id.
            categoryId = filterData.category != null ? filterData.category.id : -1;
            sortOptions = filterData.sortOptions;

            brandIds = toIdList(offerData.getBrands());

            typeIds = toIdList(offerData.getTypes());

            // The location is reset first, so a filter without a location clears the one from an
            // earlier call.
            locationId = -1;
            locationType = -1;

            LocationItem location = filterData.location;

            if (location != null) {
                locationId = location.id;
                locationType = location.getType();
            }

        }
    }

    /**
     * Turns filter items into their ids, for example items with ids 3 and 7 into [3, 7]. A null
     * input gives null, so no filter is sent; an empty input gives an empty list, which is still
     * non-null and is passed to the request.
     */
    private static List<Integer> toIdList(List<? extends FilterItem> items) {
        List<Integer> ids = null;
        if (items != null) {
            ids = new ArrayList<Integer>(items.size());
            for (FilterItem item : items) {
                ids.add(item.id);
            }
        }
        return ids;
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        featuredList = (ListView) findViewById(ResourceHelper.getId(this, "featuredList"));
        adapter = new OfferAdapter(this);
        featuredList.setAdapter(adapter);
        // Pixel sizes for the current screen density, used as the image size of every offers
        // request; set in initTopMenu before onCreate reaches loadContent.
        largeImageWidth = getResources().getDimensionPixelSize(ResourceHelper.getResourceId(this, "dimen", "offer_large_image_width"));
        largeImageHeight = getResources().getDimensionPixelSize(ResourceHelper.getResourceId(this, "dimen", "offer_large_image_height"));
        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.FILTER);
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        adapter.setCallback(new OfferAdapterCallback(this));
        featuredList.setOnItemClickListener(new OfferItemClickListener(this));
    }

    @Override
    public final void onReload() {
        loadContent();
    }

    @Override
    public final void openFilter() {
        Intent intent = new Intent(getApplicationContext(), OfferFilterActivity.class);
        // This code must match the check in onActivityResult.
        startActivityForResult(intent, 1323);
    }

    @Override
    protected final void loadContent() {
        // Clearing before fetching offset 0 keeps the first page from being appended to old rows.
        adapter.clear();
        fetchOffers(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1323) {
            if (resultCode == Activity.RESULT_OK) {
                // The filter is re-read from the offerData field; the returned intent's data is
                // not used.
                applyOffers(offerData);
                // Unlike loadContent, this path also clears the adapter's end-reached flag before
                // reloading.
                adapter.setEndReached(false);
                adapter.clear();
                fetchOffers(0);
            }
        }
    }

    /**
     * Entry point for helper classes to fetch a page at a chosen offset.
     */
    public static void requestOffers(FeaturedOffersActivity featuredOffersActivity, Integer offset) {
        featuredOffersActivity.fetchOffers(offset);
    }

    private void fetchOffers(Integer offset) {
        OffersRequest offersRequest = new OffersRequest(10, offset);
        offersRequest.setImageSize(largeImageWidth, largeImageHeight);
        if (this.sortOptions != null) {
            offersRequest.setSortOptions(this.sortOptions);
        }
        if (this.brandIds != null) {
            offersRequest.setBrandIds(brandIds);
        }

        if (this.typeIds != null) {
            offersRequest.setTypeIds(typeIds);
        }

        // Location type and id are sent only as a pair, and only when applyOffers found a
        // location.
        if (this.locationId != -1) {
            offersRequest.setLocation(this.locationType, this.locationId);
        }
        if (this.categoryId != -1) {
            offersRequest.setCategoryId(this.categoryId);
        }

        // Each fetch shows a new dialog and overwrites the field, so onStop dismisses only the
        // most recent one.
        progressDialog = LoadingDialog.show(this);
        progressDialog.setCancelable(true);
        offersRequest.setCallback(new OffersResponseCallback(this));
        RequestManager.getInstance().execute(offersRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null if no fetch has started yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
