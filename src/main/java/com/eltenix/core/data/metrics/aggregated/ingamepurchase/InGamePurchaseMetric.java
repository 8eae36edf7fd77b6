/*
 * Accumulates in-game purchase records in one list and serializes them as a JSON array. The
 * constructor stores one InGamePurchaseData, addEntry appends another metric's records, and size
 * and toJSON read the same list.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InGamePurchaseMetric extends AggregatedMetric {

	/**
	 * toJSON writes literal key strings equal to these constants, so editing a constant alone does
	 * not change the output.
	 */
	public static final String PURCHASE_ID_KEY = "purchaseId";
	public static final String PURCHASE_AMOUNT_KEY = "purchaseAmount";
	public static final String PURCHASE_PRICE_CURRENCY_KEY = "purchasePriceCurrency";
	public static final String PURCHASE_PRICE_KEY = "purchasePrice";
	public static final String PURCHASE_TYPE_KEY = "purchaseType";

	private CopyOnWriteArrayList<InGamePurchaseData> purchases = new CopyOnWriteArrayList<InGamePurchaseData>();

	public InGamePurchaseMetric(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice, String purchasePriceCurrency) {
		super("In Game Purchase", "ip");
		purchases.add(new InGamePurchaseData(purchaseId, purchaseType, purchaseAmount, purchasePrice, purchasePriceCurrency));
	}

	@Override
	public boolean addEntry(Metric entry) {
		// A Metric of another type fails with ClassCastException at this cast.
		return addEntry((InGamePurchaseMetric) entry);
	}

	public boolean addEntry(InGamePurchaseMetric entry) {
		boolean result = false;
		if (entry != null) {
			// Appends every incoming record with no duplicate check, so merging the same metric
			// twice lists its purchases twice.
			purchases.addAll(entry.purchases);
			result = true;
		}
		return result;
	}

	@Override
	public int size() {
		return purchases.size();
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			JSONArray outer = new JSONArray();
			for (InGamePurchaseData c : purchases) {
				JSONObject entry = new JSONObject();

				entry.put("purchaseId", c.getPurchaseId());
				entry.put("purchaseAmount", c.getPurchaseAmount());
				entry.put("purchasePriceCurrency", c.getPurchasePriceCurrency());
				entry.put("purchasePrice", c.getPurchasePrice());
				entry.put("purchaseType", c.getPurchaseType());
				entry.put("timestamp", c.getTimestamp());

				outer.put(entry);

			}
			json.put("entries", outer);

		} catch (JSONException e) {
			// On a JSONException the error is only printed, and json is returned without the
			// entries key.
			e.printStackTrace();
		}
		return json;
	}
}
