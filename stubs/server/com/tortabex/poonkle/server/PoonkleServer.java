/*
 * Stand-in for the Poonkle push server (poonkle.com), on this machine's loopback only: takes the
 * four POST routes the SDK sends JSON to, answers {"msg":"Success"} on one line (or, while a test
 * asks it to, an empty body), and keeps each request it received (route and body) so a run can
 * show them. start() points the SDK at it (the poonkle.host property read by
 * Constants.poonkleHost) before the SDK's first use.
 */
package com.tortabex.poonkle.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PoonkleServer implements HttpHandler {
    public static final List<String> ROUTES = Arrays.asList(
            "/api/register_device/", "/api/event_triggered/", "/api/message_delivered/", "/api/message_clicked/");

    /** A request received: its route and its JSON body. */
    public static final class Request {
        public final String route;
        public final String body;

        Request(String route, String body) {
            this.route = route;
            this.body = body;
        }

        @Override
        public String toString() {
            return "POST " + route + " " + body;
        }
    }

    private static PoonkleServer running;
    private final HttpServer server;
    private final List<Request> received = new CopyOnWriteArrayList<Request>();
    private volatile boolean emptyReplies;

    private PoonkleServer(HttpServer server) {
        this.server = server;
    }

    /**
     * The server of this run: started on a free loopback port on first call, and poonkle.host set to
     * it (Constants.poonkleHost reads it once, so one server serves the whole run).
     */
    public static synchronized PoonkleServer start() throws IOException {
        if (running == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            running = new PoonkleServer(http);
            http.createContext("/", running);
            http.start();
            System.setProperty("poonkle.host", running.url());
        }
        return running;
    }

    /** The address to give as poonkle.host, ending in "/" like the SDK's own. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public List<Request> received() {
        return received;
    }

    /** While set, the routes take their requests but answer with an empty body, as a failing server may. */
    public void answerEmpty(boolean empty) {
        emptyReplies = empty;
    }

    /** The requests received on a route, waiting up to 10 s for at least count of them. */
    public synchronized List<Request> await(String route, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<Request> found = new ArrayList<Request>();
        while (true) {
            found.clear();
            for (Request request : received) {
                if (request.route.equals(route)) {
                    found.add(request);
                }
            }
            long left = end - System.currentTimeMillis();
            if (found.size() >= count || left <= 0) {
                return found;
            }
            wait(left);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath();
        int status = 200;
        String reply = "{\"msg\":\"Success\"}\n";
        if (!ROUTES.contains(route)) {
            status = 404;
            reply = "{\"msg\":\"Not found\"}\n";
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "{\"msg\":\"POST only\"}\n";
        } else {
            Request request = new Request(route, new String(readAll(exchange.getRequestBody()), "UTF-8"));
            synchronized (this) {
                received.add(request);
                notifyAll();
            }
            if (emptyReplies) {
                reply = "";
            }
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
