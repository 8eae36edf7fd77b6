/*
 * Captures details of the user's environment at construction (locale, IP, carrier, rooted flag,
 * HTTP user agent and an app-supplied custom UDID) and writes them to JSON. Optional fields are
 * left out when they are empty.
 */
package com.eltenix.core.data.metrics.simple;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.eltenix.core.device.info.AppInfoUtils;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Metric {

    public UserInfo(Context context) {
        super("User Info", "ui");

        Locale locale = context.getResources().getConfiguration().locale;
        // A null locale is stored as an empty string, so toJSON always has a locale value to
        // write.
        addParameter("locale", locale == null ? "" : locale.toString());

        String ip = AppInfoUtils.getIpAddress(true);

        if (!ip.equals(""))
            addParameter("ip", ip);

        String carrier = "";
        // The carrier name is read only with READ_PHONE_STATE; otherwise it stays empty and is not
        // stored.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telephonyManager.getNetworkOperatorName();
        }

        if (!carrier.equals("")) {
            addParameter("carrier", carrier);
        }

        // Root status is stored as the number 1 or 0 rather than as a boolean.
        if (DeviceUtils.isRooted()) {
            addParameter("isRooted", 1);
        } else {
            addParameter("isRooted", 0);
        }

        // The user agent comes from the http.agent system property.
        addParameter("userAgent", System.getProperty("http.agent"));

        // The custom UDID comes from the SDKClient singleton and is stored only when it is
        // non-null and non-empty.
        String customUdid = SDKClient.getInstance().getUserUdid();

        if (customUdid != null && !customUdid.equals("")) {
            addParameter("customUdid", customUdid);
        }

    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();

        try {

            result.put("locale", getParameter("locale"));
            addValueIfConsist("carrier", result);
            addValueIfConsist("ip", result);
            addValueIfConsist("isRooted", result);
            addValueIfConsist("customUdid", result);
            result.put("userAgent", getParameter("userAgent"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
