/*
 * Stand-in for PurchaseUpdatesResponse of the Amazon In-App Purchasing v1 SDK: the answer to a
 * purchase updates request, made by the stand-in PurchasingManager.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus {
        SUCCESSFUL, FAILED
    }

    private final String mRequestId;
    private final String mUserId;
    private final PurchaseUpdatesRequestStatus mStatus;
    private final Set<Receipt> mReceipts;
    private final Set<String> mRevokedSkus;
    private final Offset mOffset;
    private final boolean mMore;

    PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status,
            Set<Receipt> receipts, Set<String> revokedSkus, Offset offset, boolean more) {
        mRequestId = requestId;
        mUserId = userId;
        mStatus = status;
        mReceipts = receipts;
        mRevokedSkus = revokedSkus;
        mOffset = offset;
        mMore = more;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getUserId() {
        return mUserId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return mStatus;
    }

    public Set<Receipt> getReceipts() {
        return mReceipts;
    }

    public Set<String> getRevokedSkus() {
        return mRevokedSkus;
    }

    public Offset getOffset() {
        return mOffset;
    }

    public boolean isMore() {
        return mMore;
    }
}
