package com.telbevio.sdk;

/**
 * A page of the popular offers, the most bought first.
 */
public class FeaturedRequest extends OfferListRequest {

    /**
     * Limit and offset are handled by OfferListRequest; only the route differs.
     */
    public FeaturedRequest(int limit, int offset) {
        super(limit, offset);
    }

    @Override
    protected String getRoute() {
        return "offers/popular";
    }
}
