package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One call to the server: a route, the parameters it sends and what it makes of the answer. It is
 * performed off the main thread; its callback hears the result on the main thread.
 */
public abstract class Request<T> {

    private final JSONObject body = new JSONObject();
    private RequestCallback<T> callback;
    /** The port to try first, 0 for the configured one. */
    int port;
    /**
     * Volatile because perform writes these fields on the request thread and deliver reads them on
     * the main thread.
     */
    private volatile T result;
    private volatile String error;

    protected abstract String getRoute();

    /** Sets a parameter the request sends; a null value sends none. */
    protected final void put(String name, Object value) {
        try {
            body.putOpt(name, value);
        } catch (JSONException e) {
            // Raised for a NaN or infinite number. Wrapping it spares the setters from declaring
            // JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes the result of the server's answer; runs off the main thread. */
    protected abstract T parse(JSONObject answer) throws JSONException;

    public final void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    public final void setListener(RequestCallback<T> listener) {
        setCallback(listener);
    }

    public final void setImageSize(int width, int height) {
        putSize("image", width, height);
    }

    public final void setImageSize(BannerSize size) {
        setImageSize(size.width, size.height);
    }

    public final void setBannerSize(BannerSize size) {
        putSize("banner", size.width, size.height);
    }

    /** The result once the request has succeeded, else null. */
    public final T getResult() {
        return result;
    }

    /** What the failure was, once the request has failed, else null. */
    public String getError() {
        return error;
    }

    /**
     * Runs on the request thread. An IOException or JSONException becomes the error, and a success
     * clears any earlier error.
     */
    void perform(RequestManager manager) {
        try {
            result = parse(manager.post(getRoute(), body, port));
            error = null;
        } catch (IOException e) {
            // Some IOExceptions carry no message. toString keeps the error non-null, which is what
            // makes deliver report a failure.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        } catch (JSONException e) {
            error = e.getMessage();
        }
    }

    /**
     * Runs on the main thread after perform. The outcome goes through getError so that a batch's
     * override decides it.
     */
    void deliver() {
        if (callback != null) {
            if (getError() == null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(getError());
            }
        }
    }

    private void putSize(String name, int width, int height) {
        // Both sides must be positive, or no size is sent. For example, 320 by 0 sends nothing.
        if (width > 0 && height > 0) {
            // The names come from the prefix: image gives image_width and image_height.
            put(name + "_width", width);
            put(name + "_height", height);
        }
    }

    /** The strings of the answer's array, none when it has no such array. */
    static List<String> strings(JSONObject answer, String name) throws JSONException {
        List<String> strings = new ArrayList<String>();
        JSONArray array = answer.optJSONArray(name);
        // A missing array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
