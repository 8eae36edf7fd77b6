/*
 * Runs its requests on the request thread in the order they were added, then delivers each one's
 * result before its own. getError is overridden, so the batch fails with the first error in add
 * order.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests performed one after the other; each request's own callback hears it, then the batch's
 * callback, which fails with the first failure.
 */
public class RequestBatch extends Request<Void> {

    private final List<Request<?>> requests = new ArrayList<Request<?>>();

    public final void add(Request<?> request) {
        requests.add(request);
    }

    public final void addRequest(Request<?> request) {
        add(request);
    }

    @Override
    protected String getRoute() {
        // A batch has no route of its own, because perform is overridden and the batch itself is
        // never posted.
        return null;
    }

    @Override
    protected Void parse(JSONObject answer) {
        return null;
    }

    @Override
    void perform(RequestManager manager) {
        for (Request<?> request : requests) {
            request.perform(manager);
        }
    }

    @Override
    void deliver() {
        for (Request<?> request : requests) {
            request.deliver();
        }
        // super.deliver calls the overridden getError, so any one failed request makes the batch's
        // callback hear a failure.
        super.deliver();
    }

    @Override
    public String getError() {
        for (Request<?> request : requests) {
            if (request.getError() != null) {
                return request.getError();
            }
        }
        return null;
    }
}
