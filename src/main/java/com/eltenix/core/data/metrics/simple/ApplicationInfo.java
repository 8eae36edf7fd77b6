/*
 * Records fixed facts about the host app (the SDK version string, package name, code version and
 * app version) as parameters when built, and writes those four back out as a flat JSON object.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.device.info.AppInfoUtils;
import com.eltenix.core.data.metrics.Metric;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfo extends Metric {

    public ApplicationInfo(Context context) {
        super("ApplicationInfo", "ai");

        // The SDK version is a fixed literal, not read from the build.
        addParameter("sdkVersion", "1.4.3");
        addParameter("bundleId", context.getPackageName());
        addParameter("codeVersion", AppInfoUtils.getCodeVersion(context));
        addParameter("appVersion", AppInfoUtils.getAppVersion(context));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();

        try {
            result.put("sdkVersion", getParameter("sdkVersion"));
            result.put("appVersion", getParameter("appVersion"));
            result.put("codeVersion", getParameter("codeVersion"));
            result.put("bundleId", getParameter("bundleId"));
        } catch (JSONException e) {
            // A JSON failure is printed, and the object built so far is still returned.
            e.printStackTrace();
        }

        return result;
    }
}
