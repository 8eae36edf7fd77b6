/*
 * Stand-in for the Consts class of Google's in-app billing v2 sample (copied into com.google, not in
 * this tree): the billing response codes, in the order whose ordinals the payment code sends as
 * error codes.
 */
package com.google;

public class Consts {
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
