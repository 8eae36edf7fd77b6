/*
 * Groups custom event records by event name and merges other CustomEvent instances into that
 * grouping before serializing it. Each constructor seeds the map with one name and one record,
 * either built from params and a timed flag or passed in ready-made. addEntry then combines maps,
 * and size and toJSON walk them.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent extends AggregatedMetric {

	private HashMap<String, ArrayList<CustomEventRecord>> eventsByName = new HashMap<String, ArrayList<CustomEventRecord>>();

	public CustomEvent(String eventName) {
		this(eventName, null, false);
	}

	public CustomEvent(String eventName, CustomEventParams params) {
		this(eventName, params, false);
	}

	public CustomEvent(String eventName, CustomEventParams params, boolean isTimed) {
		super("Custom Event", "ce");
		eventsByName.put(eventName, new ArrayList<CustomEventRecord>());
		eventsByName.get(eventName).add(new CustomEventRecord(params, isTimed));
	}

	public CustomEvent(String eventName, CustomEventRecord customEventRecord) {
		super("Custom Event", "ce");
		eventsByName.put(eventName, new ArrayList<CustomEventRecord>());
		eventsByName.get(eventName).add(customEventRecord);
	}

	@Override
	public boolean addEntry(Metric entry) {
		// A Metric of another type fails with ClassCastException at this cast.
		return addEntry((CustomEvent) entry);
	}

	public boolean addEntry(CustomEvent entry) {
		boolean result = false;
		if (entry != null) {
			for (Map.Entry<String, ArrayList<CustomEventRecord>> e : entry.eventsByName.entrySet()) {
				// An unseen name stores the incoming ArrayList itself, so both metrics then share
				// that list object; a known name appends its records. The result is true for any
				// non-null entry.
				if (eventsByName.get(e.getKey()) == null)
					eventsByName.put(e.getKey(), e.getValue());
				else
					eventsByName.get(e.getKey()).addAll(e.getValue());
			}
			result = true;
		}
		return result;
	}


	@Override
	public int size() {
		int size = 0;
		for (ArrayList<CustomEventRecord> en : eventsByName.values()) {
			size += en.size();
		}
		return size;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			JSONArray outer = new JSONArray();
			for (Map.Entry<String, ArrayList<CustomEventRecord>> c : eventsByName.entrySet()) {
				JSONObject entry = new JSONObject();
				entry.put("name", c.getKey());
				JSONArray inner = new JSONArray();
				for (CustomEventRecord record : c.getValue()) {
					// Each record goes in as the string from toJSONString, so entries holds JSON
					// text strings rather than nested objects.
					inner.put(record.toJSONString());
				}
				entry.put("entries", inner);
				outer.put(entry);
			}
			json.put("entries", outer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
