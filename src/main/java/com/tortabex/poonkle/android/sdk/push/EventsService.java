/*
 * Reports named app events to the server. fireEvent queues an AsyncTask that posts JSON with the
 * event code, device id, application id and optional parameters. It then reads one line of the
 * reply and logs whether its msg field equals Success. The ids are fixed when the instance is
 * built. Network and JSON failures are only logged and never reach the caller.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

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

public class EventsService {

    private static final String TAG = "PoonkleEventsService";

    private Context context;
    private String applicationId;
    private String deviceId;


    public EventsService(Context context, String applicationId, String deviceId) {

        this.context = context;
        this.applicationId = applicationId;
        this.deviceId = deviceId;


    }


    /**
     * Returns at once. The post runs in the AsyncTask's background thread, so the caller gets no
     * result.
     */
    public void fireEvent(final String eventCode, final Map<String, String> parameters) {
        AsyncTask at = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                sendEventMessage(EventsService.this.context, eventCode, parameters);
                return null;
            }

        };
        at.execute();
    }


    /**
     * The finally block shuts down the connection manager, so this call's client releases its
     * connections even when the request or parsing fails.
     */
    private void sendEventMessage(Context context, String eventCode, Map<String, String> parameters) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.poonkleHost+"api/event_triggered/");
        try {

            JSONObject json = new JSONObject();
            json.put("event_code", eventCode);
            json.put("device_id", deviceId);
            json.put("application_id", applicationId);
            // A null map leaves out event_parameters entirely. Otherwise each entry becomes a
            // string field of a nested object, for example {"level":"3"}.
            if (parameters != null) {
                json.put("event_parameters", new JSONObject(parameters));
            }
            StringEntity se = new StringEntity(json.toString(), "UTF-8");
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httppost.setEntity(se);

            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            // Only the first line of the body is parsed. A missing line becomes an empty string,
            // which the JSONObject constructor rejects with a JSONException that is logged below.
            String respJson = reader.readLine();
            JSONTokener tokener = new JSONTokener(respJson != null ? respJson : "");
            JSONObject jsonResp = new JSONObject(tokener);

            // getString throws JSONException when msg is absent, so such a reply is logged as an
            // exception rather than as an event error.
            String status = jsonResp.getString("msg");
            if ("Success".equals(status)) {
                Log.i(TAG, "Event message sent.");
            } else {
                Log.e(TAG, "Event error: " + status);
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

}
