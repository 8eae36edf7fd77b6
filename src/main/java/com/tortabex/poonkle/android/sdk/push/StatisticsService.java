/*
 * Posts message statistics to the server. sendDeliveringConfirmation reports a notification as
 * delivered and sendOnClickResponse reports it as clicked, each sending a JSON body with
 * message_id to its own endpoint. Both block on the caller's thread. Neither reads the reply, so
 * any HTTP status is logged as sent. Protocol, I/O and JSON failures are only logged.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsService {

    private static final String TAG = "PoonkleStatisticsService";


    /**
     * The id goes out as a JSON number, for example {"message_id":42}.
     */
    public static void sendDeliveringConfirmation(Context context, int messageId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.poonkleHost+"api/message_delivered/");

        try {
            JSONObject json = new JSONObject();
            json.put("message_id", messageId);

            StringEntity se = new StringEntity(json.toString(), "UTF-8");
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httppost.setEntity(se);

            httpclient.execute(httppost);
            Log.i(TAG, "Delivering confirmation sent.");
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The finally block shuts down the connection manager, releasing connections on every
            // path.
            httpclient.getConnectionManager().shutdown();
        }
    }


    /**
     * Here the id is the string from the n_id extra, so it goes out as {"message_id":"42"}. A null
     * id drops the key, because JSONObject.put with null removes it.
     */
    public static void sendOnClickResponse(Context context, String messageId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Constants.poonkleHost+"api/message_clicked/");

        try {
            JSONObject json = new JSONObject();
            json.put("message_id", messageId);

            StringEntity se = new StringEntity(json.toString(), "UTF-8");
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httppost.setEntity(se);

            httpclient.execute(httppost);
            Log.i(TAG, "On clicking message sent.");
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
