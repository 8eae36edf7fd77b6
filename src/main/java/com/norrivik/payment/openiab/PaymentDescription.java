/*
 * Wraps a store Purchase together with local bookkeeping (purchase, verify and consume times, a
 * verification code and status, and an internal id) and turns it into a JSON string and back.
 * toString starts from the purchase's own JSON and adds the service fields under the tag
 * constants. The String constructor reads those fields back, strips them, and rebuilds a Purchase
 * from what remains. Unset times and the verify code are -1 and the status is empty. mInternalId
 * is set only through setInternalId and is not part of the JSON form.
 */
package com.norrivik.payment.openiab;

import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class PaymentDescription {
    // employed JSON tags
    // we use them to serialize PaymentDescription object into JSON Object
    public static final String APPSTORE_TAG = "appStore";
    public static final String SIGNATURE_TAG = "signature";
    public static final String PURCHASETIME_TAG = "purchaseTime";
    public static final String CONSUMETIME_TAG = "consumeTime";
    public static final String VERIFYCODE_TAG = "verifyCode";
    public static final String VERIFYSTATUS_TAG = "verifyStatus";
    public static final String VERIFYTIME_TAG = "verifyTime";

    //result codes for billing operations
    public static final int RESULT_OK = 0;
    public static final int RESULT_SERVER_ERROR = 1001;
    public static final int RESULT_FAILED = 1000;
    // internal data
    private Purchase mPurchase = null;
    /**
     * -1 marks a value as unset, and toString writes it out as is, so a never-set time appears as
     * -1 in the JSON.
     */
    private long mPurchaseTime = -1;
    private long mVerifyTime = -1;
    private int mVerifyCode = -1;
    private String mVerifyStatus = "";
    private long mConsumeTime = -1;
    private long mInternalId = -1;

    public PaymentDescription() {
    }
    // string - serialized by this class
    public PaymentDescription(String purchase) {
        // constructor from serialized string
        try {
            JSONObject json = new JSONObject(purchase);
            // get service fields and mPurchase object fields
            String appStore = json.optString(PaymentDescription.APPSTORE_TAG);
            String signature = json.optString(PaymentDescription.SIGNATURE_TAG);
            // The -1 and "" defaults match the field initializers, so a missing tag reads back as
            // unset rather than as zero.
            mPurchaseTime = json.optLong(PaymentDescription.PURCHASETIME_TAG, -1);
            mVerifyTime = json.optLong(PaymentDescription.VERIFYTIME_TAG, -1);
            mVerifyCode = json.optInt(PaymentDescription.VERIFYCODE_TAG, -1);
            mVerifyStatus = json.optString(PaymentDescription.VERIFYSTATUS_TAG, "");
            mConsumeTime = json.optLong(PaymentDescription.CONSUMETIME_TAG, -1);
            // Cleanup JSON object from service fields
            json.remove(PaymentDescription.APPSTORE_TAG);
            // The service tags are removed so the JSON handed to Purchase holds only the store
            // fields, as it did before toString added them.
            json.remove(PaymentDescription.SIGNATURE_TAG);
            json.remove(PaymentDescription.PURCHASETIME_TAG);
            json.remove(PaymentDescription.VERIFYCODE_TAG);
            json.remove(PaymentDescription.VERIFYSTATUS_TAG);
            json.remove(PaymentDescription.VERIFYTIME_TAG);
            json.remove(PaymentDescription.CONSUMETIME_TAG);
            // create purchase Object manually from clean JSON object
            mPurchase = new Purchase("inapp", json.toString(), signature, appStore);
            // the literal string "null" stands for a missing value
            if (mPurchase.getDeveloperPayload() != null && mPurchase.getDeveloperPayload().equals("null")) {
                mPurchase.setDeveloperPayload(null);
            }
            // Order id gets the same treatment as the developer payload, so both come back as null
            // rather than the text "null".
            if (mPurchase.getOrderId() != null && mPurchase.getOrderId().equals("null")) {
                mPurchase.setOrderId(null);
            }

        } catch (Exception e) {
            // On any failure, fields read before it keep their values and the rest keep their
            // defaults. mPurchase stays null if the Purchase was not yet built.
            com.norrivik.engine.Error.processException(e);
        }

    }

    /**
     * Constructors that take fewer values leave the missing times at -1 and the verify code and
     * status at their defaults.
     */
    public PaymentDescription(Purchase p) {
        mPurchase = p;
    }

    public PaymentDescription(Purchase p, long t) {
        mPurchase = p;
        mPurchaseTime = t;

    }

    public PaymentDescription(Purchase p, long t, long tv) {
        mPurchase = p;
        mPurchaseTime = t;
        mVerifyTime = tv;
    }

    /**
     * t is the purchase time, tv the verify time and tc the consume time, in the same order as the
     * shorter constructors.
     */
    public PaymentDescription(Purchase p, long t, long tv, long tc) {
        mPurchase = p;
        mPurchaseTime = t;
        mVerifyTime = tv;
        mConsumeTime = tc;
    }

    public long getConsumeTime() {
        return mConsumeTime;
    }

    public long getInternalId() {
        return mInternalId;
    }

    public Purchase getPurchaseObject() {
        return mPurchase;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getVerifyCode() {
        return mVerifyCode;
    }

    public String getVerifyStatus() {
        return mVerifyStatus;
    }

    public long getVerifyTime() {
        return mVerifyTime;
    }

    public void setConsumeTime(long t) {
        mConsumeTime = t;
    }

    public void setInternalId(long id) {
        mInternalId = id;
    }

    public void setPurchaseTime(long t) {
        mPurchaseTime = t;

    }

    /**
     * Code, time and status are always set together, so they describe the same verification.
     */
    public void setVerifyData(int vc, long t, String vs) {
        mVerifyCode = vc;
        mVerifyTime = t;
        mVerifyStatus = vs;
    }

    @Override
    public String toString() {
        // returns JSON Object with required tags as a string
        String originalJSON = "";
        try {

            // If mPurchase is null this throws, and the catch below makes the result an empty
            // string.
            originalJSON = mPurchase.getOriginalJson();
            if (originalJSON == null || originalJSON.isEmpty()) {
                // Fallback when there is no original JSON: keep the purchase's text from its first
                // '{' on, so "Order:{\"a\":1}" becomes "{\"a\":1}".
                String tmpInfo = mPurchase.toString();
                int index = tmpInfo.indexOf('{');
                if (index == -1) {
                    // With no brace at all, the result holds only the service fields.
                    originalJSON = "{}";
                } else {
                    originalJSON = tmpInfo.substring(index);
                }
            }
            // get JSON object from the  mPurchase object
            JSONObject json = new JSONObject(originalJSON);
            // append json object with service fields
            json.put(APPSTORE_TAG, mPurchase.getAppstoreName());
            // put replaces any store key of the same name. In org.json a null value removes the
            // key, so a null signature is simply absent and reads back as "".
            json.put(SIGNATURE_TAG, mPurchase.getSignature());
            json.put(PURCHASETIME_TAG, mPurchaseTime);
            json.put(VERIFYTIME_TAG, mVerifyTime);
            json.put(VERIFYSTATUS_TAG, mVerifyStatus);
            json.put(VERIFYCODE_TAG, mVerifyCode);
            json.put(CONSUMETIME_TAG, mConsumeTime);
            // return JSON  as a string
            return json.toString();
        } catch (Exception e) {
            com.norrivik.engine.Error.processException("PaymentDescription", e);
        }
        // Reached only after an exception, so callers get an empty string instead of JSON.
        return "";
    }

}
