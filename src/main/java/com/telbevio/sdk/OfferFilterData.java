package com.telbevio.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The category, the location and the sort order chosen for the offers; null for no category or
 * location.
 */
public final class OfferFilterData {

    public CategoryItem category;
    /**
     * Filled by OffersData from the server's sort list, in its order.
     */
    public List<SortOption> sortOptions = new ArrayList<SortOption>();
    public LocationItem location;
}
