/*
 * Edits the offers filter through five lists. Brand and type lists allow several checked items,
 * location and category lists allow one choice, and sorting uses a list with two checked states.
 * loadData asks the app component for OffersData with a FilterLoadCallback, and the show methods
 * fill each list with its adapter, its initial selection and its click listener. The shared
 * options menu is suppressed on this screen.
 */
package com.telbevio.sdk.activity;

import android.view.Menu;

import com.telbevio.sdk.BrandAdapter;
import com.telbevio.sdk.BrandItemClickListener;
import com.telbevio.sdk.CategoryAdapter;
import com.telbevio.sdk.CategoryItem;
import com.telbevio.sdk.CategoryItemClickListener;
import com.telbevio.sdk.FilterLoadCallback;
import com.telbevio.sdk.ItemClickListener;
import com.telbevio.sdk.LocationAdapter;
import com.telbevio.sdk.LocationItem;
import com.telbevio.sdk.LocationItemClickListener;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.OffersData;
import com.telbevio.sdk.OfferFilterData;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SortOption;
import com.telbevio.sdk.SortingAdapter;
import com.telbevio.sdk.TypeAdapter;
import com.telbevio.sdk.TypeItem;
import com.telbevio.sdk.TypeItemClickListener;
import com.telbevio.sdk.ui.CheckedListView;
import com.telbevio.sdk.ui.DualCheckedListView;
import com.telbevio.sdk.ui.RadioListView;

import java.util.Collections;
import java.util.List;

public class OfferFilterActivity extends AbstractActivity {

    private CheckedListView brandList;
    private CheckedListView typeList;
    private RadioListView locationList;
    private RadioListView categoryList;
    private DualCheckedListView sortingList;
    private OffersData offerData;

    /**
     * These listeners are created when the activity object is constructed, before onCreate, and
     * each holds this activity.
     */
    private ItemClickListener locationListener = new LocationItemClickListener(this);
    private ItemClickListener categoryListener = new CategoryItemClickListener(this);
    private ItemClickListener brandListener = new BrandItemClickListener(this);
    private ItemClickListener typeListener = new TypeItemClickListener(this);

    public static OffersData getOfferData(OfferFilterActivity offerFilterActivity) {
        return offerFilterActivity.offerData;
    }

    public static void setOfferData(OfferFilterActivity offerFilterActivity, OffersData offerData) {
        offerFilterActivity.offerData = offerData;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(this, "layout", "offer_filter");
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        brandList = (CheckedListView) findViewById(ResourceHelper.getId(this, "offerFilterBrand"));
        typeList = (CheckedListView) findViewById(ResourceHelper.getId(this, "offerFilterType"));

        locationList = (RadioListView) findViewById(ResourceHelper.getId(this, "offerFilterLocation"));

        categoryList = (RadioListView) findViewById(ResourceHelper.getId(this, "offerFilterCategory"));

        sortingList = (DualCheckedListView) findViewById(ResourceHelper.getId(this, "offerFilterSorting"));
        // The sort group id and the ids of the down and up controls are handed to the sorting list
        // together.
        int sortGroupId = ResourceHelper.getId(this, "offerFilterSortGroup");
        int sortDownId = ResourceHelper.getId(this, "offerFilterSortDown");
        int sortUpId = ResourceHelper.getId(this, "offerFilterSortUp");
        sortingList.setCheckedItemIds(sortGroupId, sortDownId, sortUpId);

        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.NO_POINTS);
    }

    @Override
    protected final void loadData() {
        // Replaces the inherited data load; AbstractActivity's version is empty, so no super call
        // is needed.
        getApp().loadOffersData(new FilterLoadCallback(this));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false here and in onCreateOptionsMenu keeps the shared menu from showing.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public final void showCategories(List<CategoryItem> categoryItems, CategoryItem selectedItem) {
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, this, 0, categoryItems);
        categoryList.setAdapter(categoryAdapter);
        // binarySearch relies on the list being sorted in the items' natural order. A missing item
        // gives a negative result: with an insertion point of 2 it returns -3.
        int pos = Collections.binarySearch(categoryItems, selectedItem);
        categoryList.setItemChecked(pos, true);
        categoryList.setOnItemClickListener(categoryListener);
    }

    public final void showLocations(List<LocationItem> locations, LocationItem selectedLocation) {
        LocationAdapter locationAdapter = new LocationAdapter(this, this, 0, locations);
        locationList.setAdapter(locationAdapter);
        int pos = Collections.binarySearch(locations, selectedLocation);
        locationList.setItemChecked(pos, true);
        locationList.setOnItemClickListener(locationListener);
    }

    public final void showTypes(List<TypeItem> types, List<TypeItem> checkedTypes) {
        TypeAdapter typeAdapter = new TypeAdapter(this, this, 0, types);
        // Checked items are given to the adapter before it is attached to the list.
        typeAdapter.setCheckedItems(checkedTypes);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(typeListener);
    }

    /**
     * Takes raw lists, so the element types are not checked by the compiler here.
     */
    public static void showBrands(OfferFilterActivity offerFilterActivity, List brands, List checkedBrands) {
        BrandAdapter brandAdapter = new BrandAdapter(offerFilterActivity, offerFilterActivity, 0, brands);
        brandAdapter.setCheckedItems(checkedBrands);
        offerFilterActivity.brandList.setAdapter(brandAdapter);
        offerFilterActivity.brandList.setOnItemClickListener(offerFilterActivity.brandListener);
    }

    public static void showSorting(OfferFilterActivity offerFilterActivity, OfferFilterData offerFilterData) {
        List<SortOption> sortOptions = offerFilterData.sortOptions;
        for (SortOption sortOption : sortOptions) {
            // Each label is looked up from its nameKey and written onto the SortOption objects in
            // the filter data's own list, so the change is visible wherever that list is held.
            sortOption.label = ResourceHelper.getLabel(offerFilterActivity, sortOption.nameKey);
        }
        SortingAdapter sortingAdapter = new SortingAdapter(offerFilterActivity, offerFilterActivity, 0, sortOptions);
        offerFilterActivity.sortingList.setAdapter(sortingAdapter);
    }
}
