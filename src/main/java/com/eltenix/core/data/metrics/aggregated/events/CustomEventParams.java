/*
 * Holds key/value parameters for a custom event in three maps split by number, string and date,
 * under one cap on their combined size. The constructor reads the cap from the SDK's network
 * storage. Each put method checks the cap before storing, and once it is reached it logs and drops
 * the value.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class CustomEventParams implements Serializable {

	private static final String TAG = CustomEventParams.class.getSimpleName();

	/**
	 * Static, so every new instance overwrites the cap for all instances; it becomes 10 when no
	 * network storage is available.
	 */
	private static int maxParamsCount = 10;
	private HashMap<String, Number> numberParams = new HashMap<String, Number>();
	private HashMap<String, String> stringParams = new HashMap<String, String>();
	private HashMap<String, Long> dateParams = new HashMap<String, Long>();

	public CustomEventParams() {
		NetworkStorage storage = SDKClient.getInstance().getNetworkStorage();
		maxParamsCount = storage == null ? 10 : storage.getMaxEventParamsCount();
	}

	private boolean isWithinLimit() {
		// Strict less-than over all three maps: with a cap of 10, nine stored keys still admit one
		// more, and ten reject any put, even one that would only replace an existing key.
		return getParamsCount() < maxParamsCount;
	}

	public HashMap<String, Long> getDateParams() {
		return dateParams;
	}

	public HashMap<String, Number> getNumberParams() {
		return numberParams;
	}

	public int getParamsCount() {
		// A key stored in two of the maps counts twice.
		return numberParams.size() + stringParams.size() + dateParams.size();
	}

	public HashMap<String, String> getStringParams() {
		return stringParams;
	}

	public void putDate(String key, Date value) {
		// Null keys are ignored without logging.
		if (key == null)
			return;
		if (isWithinLimit()) {
			// A null date is stored as the current time in milliseconds.
			dateParams.put(key, value == null ? new Date().getTime() : value.getTime());
		} else {
			CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamsCount);
		}
	}

	public void putDouble(String key, double value) {
		if (key == null)
			return;
		if (isWithinLimit()) {
			numberParams.put(key, value);
		} else {
			// Logs under TAG, while the sibling setters log under "ElteNix".
			CoreLog.d(TAG, "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamsCount);
		}
	}

	public void putFloat(String key, float value) {
		if (key == null)
			return;
		if (isWithinLimit()) {
			numberParams.put(key, value);
		} else {
			CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamsCount);
		}
	}

	public void putInteger(String key, int value) {
		if (key == null)
			return;
		if (isWithinLimit()) {
			numberParams.put(key, value);
		} else {
			CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamsCount);
		}
	}

	public void putLong(String key, long value) {
		if (key == null)
			return;
		if (isWithinLimit()) {
			numberParams.put(key, value);
		} else {
			CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamsCount);
		}
	}

	public void putString(String key, String value) {
		if (key == null)
			return;
		if (isWithinLimit()) {
			// A null value is stored as an empty string.
			stringParams.put(key, value == null ? "" : value);
		} else {
			CoreLog.d("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParamsCount);
		}
	}
}
