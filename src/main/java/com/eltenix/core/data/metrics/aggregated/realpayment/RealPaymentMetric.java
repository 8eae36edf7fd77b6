/*
 * Collects real-money payments grouped by product id, merges in payments from other instances and
 * writes them as JSON. Each product key maps to a CopyOnWriteArrayList of RealPaymentData. The
 * constructor seeds one key with one payment, addEntry appends another instance's lists, size
 * counts payments across all keys, and toJSON emits one object per product.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealPaymentMetric extends AggregatedMetric {
    /**
     * Raw map from a product id string to a CopyOnWriteArrayList of RealPaymentData, so every read
     * has to cast.
     */
    private HashMap entries;

    public RealPaymentMetric(String productId, String paymentId, float inAppPrice, String inAppCurrencyISOCode) {
        super("Real payment", "rp");

        entries = new HashMap();
        entries.put(productId, new CopyOnWriteArrayList());
        ((CopyOnWriteArrayList) entries.get(productId)).add(new RealPaymentData(paymentId, inAppPrice, inAppCurrencyISOCode));
    }

    @Override
    public boolean addEntry(Metric entry) {
        // Passing a Metric that is not a RealPaymentMetric throws ClassCastException here.
        return addEntry((RealPaymentMetric) entry);
    }

    public boolean addEntry(RealPaymentMetric entry) {
        if (entry != null) {
            Iterator it = entry.entries.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                String key = (String) pairs.getKey();

                // A product not seen before gets a new empty list first, so payments from both
                // sides under one key end up in a single list; duplicates are kept.
                if (entries.get(key) == null) {
                    entries.put(key, new CopyOnWriteArrayList());
                }

                CopyOnWriteArrayList ls = (CopyOnWriteArrayList) entries.get(key);
                ls.addAll((CopyOnWriteArrayList) pairs.getValue());

            }
        }
        // The result is false both for a null entry and after a merge, and MetricsStorage passes
        // this value on to its caller.
        return false;
    }

    @Override
    public int size() {
        int result = 0;
        // Sums the list lengths: for example, products with 1 and 3 payments give 4.
        for (Object localdata : entries.values()) {
            result += ((CopyOnWriteArrayList) localdata).size();
        }
        return result;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray ents = new JSONArray();
            // Output shape is {entries: [{name: product, entries: [{orderId, price, currencyCode,
            // timestamp}, ...]}, ...]}; MetricsStorage takes only the outer entries array.
            for (Object obj : entries.entrySet()) {
                Map.Entry enn = (Map.Entry) obj;
                JSONObject entr = new JSONObject();
                entr.put("name", enn.getKey());
                JSONArray vals = new JSONArray();
                for (Object entval : (CopyOnWriteArrayList) enn.getValue()) {
                    JSONObject val = new JSONObject();
                    val.put("orderId", ((RealPaymentData) entval).getPaymentId());
                    val.put("price", ((RealPaymentData) entval).getInAppPrice());
                    val.put("currencyCode", ((RealPaymentData) entval).getInAppCurrencyISOCode());
                    val.put("timestamp", ((RealPaymentData) entval).getTimestamp());
                    vals.put(val);
                }
                entr.put("entries", vals);
                ents.put(entr);
            }
            result.put("entries", ents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
