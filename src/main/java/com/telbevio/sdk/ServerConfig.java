package com.telbevio.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the server is: its URL and its main and alternate ports, written under LOCK.
 */
public final class ServerConfig {

    /**
     * Guards the public fields below, though no method in this class takes it.
     */
    public static final Object LOCK = new Object();
    private static final ServerConfig INSTANCE = new ServerConfig();

    public String serverUrl;
    public int port;
    public int altPort;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /** The main and the alternate port: the setting telbevio.ports ("main,alternate"). */
    public int[] getPorts() {
        // Defaults to "80,8080". Spaces are trimmed, so "443, 8443" gives [443, 8443].
        String[] ports = System.getProperty("telbevio.ports", "80,8080").split(",");
        return new int[] { Integer.parseInt(ports[0].trim()), Integer.parseInt(ports[1].trim()) };
    }

    /**
     * Asks the server, on this port first, whether it still knows the device, and has the device
     * authorized again when it does not; the callback hears whether it knew it.
     */
    public void refresh(final Context context, int port, RequestCallback<Boolean> callback) {
        Request<Boolean> request = new Request<Boolean>() {
            @Override
            protected String getRoute() {
                return "config";
            }

            @Override
            protected Boolean parse(JSONObject answer) throws JSONException {
                // A missing "authorized" field throws JSONException.
                boolean authorized = answer.getBoolean("authorized");
                if (!authorized) {
                    // The token is cleared and a new fetch started inside parse, before the
                    // callback hears false.
                    AuthSession.setDeviceToken(null);
                    new FetchTask(context, null).start();
                }
                return authorized;
            }
        };
        // Sends this request to the given port instead of the default.
        request.port = port;
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /** The signed-in user's token, null when nobody is signed in. */
    public String getToken() {
        // Read from AuthSession on every call and not kept here.
        return AuthSession.getAuthToken();
    }

    public void loadCountryCities(Context context, final int countryId, RequestCallback<ItemList<City>> callback) {
        Request<ItemList<City>> request = new Request<ItemList<City>>() {
            {
                // Set in the initializer, so country_id is in the request when it is built.
                put("country_id", countryId);
            }

            @Override
            protected String getRoute() {
                return "cities";
            }

            @Override
            protected ItemList<City> parse(JSONObject answer) throws JSONException {
                ItemList<City> cities = new ItemList<City>();
                JSONArray array = answer.getJSONArray("cities");
                for (int i = 0; i < array.length(); i++) {
                    cities.add(new City(array.getJSONObject(i)));
                }
                return cities;
            }
        };
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }
}
