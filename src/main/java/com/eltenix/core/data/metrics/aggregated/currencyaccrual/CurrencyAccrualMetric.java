/*
 * Collects currency accruals grouped by a reason string and merges other instances of this metric
 * into that grouping. The three-argument constructor seeds one reason with one CurrencyAccrualData
 * record. addEntry folds in another metric's reasons, adopting new ones and raising counts on
 * matching records, and size and toJSON walk the same map.
 */
package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyAccrualMetric extends AggregatedMetric {
	private static final long serialVersionUID = 2L;

	private HashMap<String, CopyOnWriteArrayList<CurrencyAccrualData>> accrualsByReason;

	public CurrencyAccrualMetric() {
		super("Currency Accrual", "ca");

	}

	public CurrencyAccrualMetric(float amount, String reason, String currencyName) {
		super("Currency Accrual", "ca");

		accrualsByReason = new HashMap<String, CopyOnWriteArrayList<CurrencyAccrualData>>();
		accrualsByReason.put(reason, new CopyOnWriteArrayList<CurrencyAccrualData>());
		accrualsByReason.get(reason).add(new CurrencyAccrualData(amount, currencyName));
	}


	@Override
	public boolean addEntry(Metric entry) {
		// A Metric of another type fails with ClassCastException at this cast.
		return addEntry((CurrencyAccrualMetric) entry);
	}

	public boolean addEntry(CurrencyAccrualMetric entry) {
		if (entry != null) {
			Set<Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>>> set = entry.accrualsByReason.entrySet();
			for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> e : set) {
				String key = e.getKey();
				if(accrualsByReason.get(key) == null)
				{
					// An unseen reason takes the incoming record objects themselves, not copies,
					// so later increments on them show in both metrics.
					accrualsByReason.put(key, new CopyOnWriteArrayList<CurrencyAccrualData>());
					accrualsByReason.get(key).addAll(e.getValue());
				}else{
					// Merge records with the same amount and timestamp by incrementing their count
					for (CurrencyAccrualData caData : e.getValue()) {
						boolean added = false;
						for (CurrencyAccrualData c : accrualsByReason.get(key)) {
							// Matching needs exact float equality of amount and equal timestamps;
							// an incoming record with count 3 calls increment three times on the
							// matched record.
							if (c.getAmount() == caData.getAmount() && c.getTimestamp() == caData.getTimestamp()) {
								// Each accrual the incoming record counts is added.
								for (int i = 0; i < caData.getCount(); i++)
									c.increment();
								added = true;
								break;
							}
						}
						// Without a match, the incoming record object is appended as it is.
						if(!added)
							accrualsByReason.get(key).add(caData);
					}
				}
			}
		}
		// False is returned on every path, including null input.
		return false;
	}

	@Override
	public int size() {
		// Counts stored records, not accruals, so one record with count 4 adds 1.
		int size = 0;
		Set<Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>>> set = accrualsByReason.entrySet();
		for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> e : set) {
			size += e.getValue().size();
		}
		return size;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			JSONArray ar = new JSONArray();
			Set<Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>>> set = accrualsByReason.entrySet();
			for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> e : set) {
				JSONObject entry = new JSONObject();
				JSONArray earr = new JSONArray();
				entry.put("name", e.getKey());
				for (CurrencyAccrualData caData : e.getValue()) {
					JSONObject centry = new JSONObject();
					// The written amount is the unit amount times count, e.g. 2.5 with count 4
					// gives 10.0; count is emitted too, so the unit amount can be recovered.
					centry.put("amount", caData.getAmount() * caData.getCount());					
					centry.put("currencyName", caData.getCurrencyName());
					centry.put("timestamp", caData.getTimestamp());
					centry.put("count", caData.getCount());
					earr.put(centry);
				}
				entry.put("entries", earr);
				ar.put(entry);
			}
			json.put("entries", ar);			
		} catch (JSONException e) {
			// On failure json is returned without the entries key, since that key is put last.
			e.printStackTrace();
		}
		return json;
	}

}
