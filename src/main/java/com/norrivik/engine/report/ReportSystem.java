package com.norrivik.engine.report;

import com.norrivik.engine.parse.ParseDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the game's events with parameters through the program's event reporting (Parse
 * analytics, through ParseDelegate). EngineActivity holds one.
 */
public class ReportSystem {

	/**
	 * The kind is what the caller tells apart its events by (the referrer passes 0); the event
	 * reporting has no place for it. The parameters are copied, as the reporting adds to its map.
	 */
	public void logEventWithParameters(String eventId, int kind, Map<String, String> params) {
		// The copy leaves the caller's map unchanged. A null map throws here.
		ParseDelegate.logEventWithParams(eventId, new HashMap<String, String>(params));
	}
}
