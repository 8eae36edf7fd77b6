/*
 * Describes one finished play session: its start time, its length up to the moment of
 * construction, and the reason codes of its start and end events, written out as a flat JSON
 * object.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSessionMetric extends Metric {

    public GameSessionMetric(long startTime, StartSessionEvent startEvent,
                             EndSessionEvent endEvent) {
        super("Game Session", "gs");

        addParameter("timestamp", startTime);
        // Length is measured at construction: for example, a startTime of 1000 and a current time
        // of 1300 give 300, in the same units as getCurrentUnixTime.
        addParameter("length", DeviceUtils.getCurrentUnixTime() - startTime);
        addParameter("startReason", startEvent.getReasonCode());
        addParameter("endReason", endEvent.getReasonCode());

        CoreLog.i("Game Session", "Length: " + getParameter("length"));
    }

    @Override
    public JSONObject toJSON() {
        // Emits exactly the four parameters set in the constructor.
        JSONObject result = new JSONObject();

        try {
            result.put("timestamp", getParameter("timestamp"));
            result.put("length", getParameter("length"));
            result.put("startReason", getParameter("startReason"));
            result.put("endReason", getParameter("endReason"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
