/*
 * A single shared client: init must run before setListener or isConnected, which use its context.
 * execute queues a request on one daemon thread. There perform has post send the body as JSON and
 * stores the parsed result or the error on the request; a main-looper handler then calls deliver.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the SDK's requests to its server one at a time, off the main thread, and hands each answer
 * to its callback on the main thread. A request that cannot reach the main port is sent to the
 * alternate one.
 */
public final class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    /**
     * A single worker runs requests strictly in queue order, and a slow one holds back those
     * behind it. The thread is a daemon so it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TelbeVio requests");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Context context;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /** The user the SDK keeps data for: the logged-in user, else this device. */
    public static String getUserId() {
        String userId = AuthSession.getUserId();
        return userId != null ? userId : ZeeApplication.getAndroidId();
    }

    public void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held by this static
        // instance.
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }

    /** The listener hears every change of connectivity. */
    public void setListener(ConnectionListener listener) {
        context.registerReceiver(listener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void execute(final Request<?> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.perform(RequestManager.this);
                // deliver is posted to the main thread only after perform returns, so callbacks
                // may touch views. The worker goes on to the next request without waiting for the
                // delivery.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliver();
                    }
                });
            }
        });
    }

    /**
     * enqueue and addRequest both just call execute.
     */
    public void enqueue(Request<?> request) {
        execute(request);
    }

    public void addRequest(Request<?> request) {
        execute(request);
    }

    /** Adds the points earned on reaching the level; the callback hears the new total. */
    public void sendPoints(final int level, final int points, RequestCallback<Integer> callback) {
        // The body is filled in the anonymous class's initializer. Parsing goes through
        // PointsRequest.keep, so the new total is also stored as the points last heard.
        Request<Integer> request = new Request<Integer>() {
            {
                put("level", level);
                put("points", points);
            }

            @Override
            protected String getRoute() {
                return "points/add";
            }

            @Override
            protected Integer parse(JSONObject answer) throws JSONException {
                return PointsRequest.keep(answer);
            }
        };
        request.setCallback(callback);
        execute(request);
    }

    /** The points last heard from the server. */
    public int getPoints() {
        return AuthSession.getPoints();
    }

    public void sendMoneyStatistics(final String productId, final double price, RequestCallback<Void> callback) {
        Request<Void> request = new Request<Void>() {
            {
                put("product_id", productId);
                put("price", price);
            }

            @Override
            protected String getRoute() {
                return "money";
            }

            @Override
            protected Void parse(JSONObject answer) {
                return null;
            }
        };
        request.setCallback(callback);
        execute(request);
    }

    /** Posts the body, with the app's and the session's ids, to the route; the answer, or the server's error. */
    JSONObject post(String route, JSONObject body, int firstPort) throws IOException, JSONException {
        // These fields are added to the request's own body object, so a request performed again
        // sends them again with current values. putOpt skips null ids and tokens.
        body.put("app_id", AppConfigProvider.getInstance().config.getAppId());
        body.putOpt("device_id", ZeeApplication.getAndroidId());
        body.putOpt("device_token", AuthSession.getDeviceToken());
        if (!body.has("auth_token")) {
            body.putOpt("auth_token", AuthSession.getAuthToken());
        }
        ServerConfig config = ServerConfig.getInstance();
        String serverUrl;
        int port;
        int altPort;
        // All three values are read under ServerConfig.LOCK, so they come from one configuration
        // even if another thread changes it.
        synchronized (ServerConfig.LOCK) {
            serverUrl = config.serverUrl;
            // A nonzero port on the request overrides the configured port for the first try only.
            // For example, request port 8443 with altPort 443 tries 8443, then 443.
            port = firstPort != 0 ? firstPort : config.port;
            altPort = config.altPort;
        }
        URL base = new URL(serverUrl);
        // The route is appended straight to the base path, so base path /base/ gives
        // /base/api/offers while /base would give /baseapi/offers.
        String path = base.getPath() + "api/" + route;
        try {
            return post(new URL(base.getProtocol(), base.getHost(), port, path), body);
        } catch (ConnectException e) {
            // When the alternate port equals the first, there is no other port to try, so the
            // original error is rethrown.
            if (altPort == port) {
                throw e;
            }
            return post(new URL(base.getProtocol(), base.getHost(), altPort, path), body);
        }
    }

    private static JSONObject post(URL url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (ZeeApplication.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", ZeeApplication.getUserAgent());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That body must still be
            // JSON; otherwise the JSONException becomes the request's error.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(read(in));
            // Any status but 200 fails, including other 2xx codes. The message is the answer's
            // "error" field, or "HTTP 404" for a 404 without one.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(answer.optString("error", "HTTP " + status));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ResourceHelper.copy(in, out);
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
