/*
 * Stand-in for ItemDataResponse of the Amazon In-App Purchasing v1 SDK: the answer to an item data
 * request. The program makes no such request, so the stand-in never answers one.
 */
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
    public enum ItemDataRequestStatus {
        SUCCESSFUL, FAILED
    }

    private String mRequestId;
    private ItemDataRequestStatus mStatus;

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return mStatus;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
