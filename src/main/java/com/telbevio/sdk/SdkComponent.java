package com.telbevio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's store: each user's stats, kept in the app's private preferences, and the offers'
 * filter data with the user's choices, loaded once and shared by the offer screens.
 */
public class SdkComponent {

    private final SharedPreferences stats;
    private OffersData offersData;

    SdkComponent(Context context) {
        // One private preferences file holds every user's stats, keyed by user id.
        stats = context.getSharedPreferences("telbevio_stats", Context.MODE_PRIVATE);
    }

    public Stats getStats(String userId) {
        // 0 when this user's last update was never stored.
        return new Stats(stats.getLong("last_update_" + userId, 0));
    }

    void setLastUpdate(String userId, long time) {
        // apply() writes to disk in the background.
        stats.edit().putLong("last_update_" + userId, time).apply();
    }

    /** The filter data, from the server the first time. */
    public void loadOffersData(final RequestCallback<OffersData> callback) {
        // Once loaded, the data is reused, and the callback runs at once on the calling thread.
        if (offersData != null) {
            callback.onSuccess(offersData);
            return;
        }
        Request<OffersData> request = new Request<OffersData>() {
            @Override
            protected String getRoute() {
                return "filters";
            }

            @Override
            protected OffersData parse(JSONObject answer) throws JSONException {
                return new OffersData(answer);
            }
        };
        request.setCallback(new RequestCallback<OffersData>() {
            @Override
            public void onSuccess(OffersData data) {
                // Only a successful answer is cached, so after a failure the next call asks the
                // server again.
                offersData = data;
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
        RequestManager.getInstance().execute(request);
    }
}
