/*
 * Stand-in for IabResult of Google Play in-app billing v3 (TrivialDrive sample util, with the
 * project's own isAllreadyAwned and isCanceled): a billing response code and its message.
 */
package com.norrivik.payment.inapp3;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isFailure() {
        return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isAllreadyAwned() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
    }

    public boolean isCanceled() {
        return mResponse == IabHelper.IABHELPER_USER_CANCELLED;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
