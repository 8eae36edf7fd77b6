/*
 * Registers the device for push messages. registerDevice checks that Google Play services are
 * available and, if so, starts a background task. That task obtains a GCM token for the sender id
 * and posts it, with device, app and locale details, to the register_device endpoint. getDeviceId
 * hashes the Android ID, falling back to the push token, and its result is used in that post and
 * handed by Poonkle to EventsService. The background task writes the token field, so its value
 * depends on whether registration has finished.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegistrationService {

    private static final String TAG = "PoonkleRegistrationService";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Context context;
    private String applicationId;
    private String applicationVersion;
    private String senderId;

    /**
     * Stays null until gcm.register returns.
     */
    private String devicePushToken;


    public RegistrationService(Context context, String applicationId, String applicationVersion, String senderId) {

        this.context = context;
        this.applicationId = applicationId;
        this.applicationVersion = applicationVersion;
        this.senderId = senderId;

    }


    /**
     * Returns false without registering when Play services are unavailable. True means only that
     * the background task was started, not that registration succeeded.
     */
    public boolean registerDevice() {

        if (!checkPlayServices(context)) {
            Log.e(TAG, "Play Services are not installed.");
            return false;
        }

        registerInBackground();

        return true;
    }


    public String getDeviceId() {
        // When ANDROID_ID is null the push token is used instead, and that is also null before
        // registration completes.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = devicePushToken;
        }
        // If hashing throws, the value is returned unhashed.
        try {
            deviceId = ShaEncryptor.SHA1(deviceId);
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return deviceId;
    }


    private void registerInBackground() {
        AsyncTask at = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // gcm.register blocks on the network, so it runs in doInBackground. The server
                    // post follows only if it returns without throwing.
                    devicePushToken = gcm.register(senderId);
                    sendDeviceIdToServer();

                } catch (IOException ex) {
                    // On IOException the registration post is skipped and only the message is
                    // logged.
                    Log.e(TAG, ex.getMessage());
                }
                return msg;
            }

        };
        at.execute(null, null, null);
    }


    private void sendDeviceIdToServer() {
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(Constants.poonkleHost+"api/register_device/");
        try {
            JSONObject json = new JSONObject();
            // This runs after devicePushToken is assigned, so the token fallback in getDeviceId is
            // available here.
            json.put("device_id", getDeviceId());
            json.put("push_token", devicePushToken);
            json.put("device_type", "android");
            json.put("application_id", applicationId);
            json.put("app_version", applicationVersion);
            json.put("os_version", android.os.Build.VERSION.RELEASE);
            // Locale.toString gives forms such as en_US.
            json.put("locale", context.getResources().getConfiguration().locale.toString());

            // advertiser_id is left out when no advertising id could be read.
            String advId = getAdvertiserId(context);
            if (advId != null) {
                json.put("advertiser_id", advId);
            }

            StringEntity se = new StringEntity(json.toString(), "UTF-8");
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httppost.setEntity(se);

            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            // As in EventsService, only the first reply line is parsed. An empty reply or a
            // missing msg ends in a logged JSONException.
            String respJson = reader.readLine();
            JSONTokener tokener = new JSONTokener(respJson != null ? respJson : "");
            JSONObject jsonResp = new JSONObject(tokener);

            String status = jsonResp.getString("msg");
            if ("Success".equals(status)) {
                Log.i(TAG, "Register request sent.");
            } else {
                Log.e(TAG, "Register error: " + status);
            }

        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

    }


    /**
     * Only ConnectionResult.SUCCESS counts. Every other status, including ones the user could
     * repair, is treated as unavailable.
     */
    private boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }


    /**
     * getAdvertisingIdInfo blocks, and this method is reached only from the background
     * registration task. Each caught failure is logged and yields null.
     */
    private String getAdvertiserId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        if (checkPlayServices(context)) {

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.e(TAG, e.getMessage());
            } catch (GooglePlayServicesRepairableException e) {
                Log.e(TAG, e.getMessage());
            }

        }

        return adInfo != null ? adInfo.getId() : null;
    }

}
