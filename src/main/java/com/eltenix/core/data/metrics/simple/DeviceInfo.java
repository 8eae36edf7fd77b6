/*
 * Gathers hardware and identifier details of the device when constructed and stores them as
 * parameters for later JSON output. Model, OS release, screen size, density, Android ID, odin and
 * d2dUdid are added unconditionally. Serial, Wi-Fi MAC, IMEI and OpenUDID are added only when
 * present or permitted. toJSON writes five fields directly and routes the optional ones through
 * addValueIfConsist, and the advertiser id lookup is handed a callback that holds this metric.
 */
package com.eltenix.core.data.metrics.simple;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.eltenix.core.device.info.AppInfoUtils;
import com.eltenix.core.device.info.D2dUdidHelper;
import com.eltenix.core.device.info.OpenUdidHelper;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends Metric {
    /**
     * Changing this value makes DeviceInfo objects serialized earlier unreadable by standard Java
     * deserialization.
     */
    private static final long serialVersionUID = 3L;

    public DeviceInfo(Context context) {
        super("Device Info", "di");

        String serialId = DeviceUtils.getSerialId();
        if (serialId != null) {
            addParameter("serialId", serialId);
        }
        addParameter("deviceModel", DeviceUtils.getDeviceName());
        addParameter("deviceVersion", Build.VERSION.RELEASE);
        final Point resolution = DeviceUtils.getScreenResolution(context);
        // Resolution is stored as width-x-height text: for example, a point of 1080 by 1920 gives
        // 1080x1920.
        final String resolutionStr = resolution.x + "x" + resolution.y;
        addParameter("screenResolution", resolutionStr);
        addParameter("screenDpi", DeviceUtils.getScreenDpi(context));

        String macWifi = "";
        // Without ACCESS_WIFI_STATE the MAC stays empty and the parameter is left out; a null MAC
        // is also turned into an empty string so the equals check below has a non-null value.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiMan = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            macWifi = wifiMan.getConnectionInfo().getMacAddress();
            if (macWifi == null) {
                macWifi = "";
            }
        }
        if (!macWifi.equals(""))
            addParameter("macWifi", macWifi);

        String imei = "";
        // Without READ_PHONE_STATE no IMEI is read; getDeviceId may also return null, and the
        // check below skips both null and empty.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }

        if (imei != null && !imei.equals("")) {
            addParameter("imei", imei);
        }

        addParameter("androidId", DeviceUtils.getAndroidID(context));

        // The callback is given this metric, and the advertiser id is not added here directly;
        // toJSON looks for it under advertisingId.
        DeviceUtils.getAdvertiserID(context, new AdvertiserIdCallback(this));

        addParameter("odin", AppInfoUtils.getOdin(context));

        if (OpenUdidHelper.isAvailable()) {
            addParameter("openUdid", OpenUdidHelper.getOpenUdid());
        }

        addParameter("d2dUdid", D2dUdidHelper.getD2dUdid(context));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("deviceModel", getParameter("deviceModel"));
            result.put("deviceVersion", getParameter("deviceVersion"));
            result.put("screenResolution", getParameter("screenResolution"));
            result.put("screenDpi", getParameter("screenDpi"));
            result.put("androidId", getParameter("androidId"));

            addValueIfConsist("macWifi", result);
            addValueIfConsist("imei", result);
            addValueIfConsist("advertisingId", result);
            addValueIfConsist("odin", result);
            addValueIfConsist("openUdid", result);
            addValueIfConsist("d2dUdid", result);
            addValueIfConsist("serialId", result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
