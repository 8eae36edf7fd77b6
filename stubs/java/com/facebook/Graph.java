/*
 * Stand-in for Facebook's Graph API servers (a sign-in service, not reachable here): the data they
 * hold, kept in memory, and the answers to the calls the SDK stand-in sends. Objects (users, pages,
 * app requests, posts, scores) are JSON by "id"; a connection "<id>/<name>" (friends, likes,
 * apprequests, feed, scores, achievements, ...) lists ids. "me" is the session's user. A GET of an
 * object gives the "fields" asked for, of a connection its objects as "data" (".../<id>" keeps that
 * one); a POST to a connection adds an object from the parameters, from the session's user; a
 * DELETE removes an object. FQL is answered for the user table, as the friend queries use it.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Graph {
    /** The objects, by id. */
    public static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
    /** The connections, "<id>/<name>" to the ids they list. */
    public static final Map<String, List<String>> connections = new HashMap<String, List<String>>();

    private static final Pattern FQL_USERS = Pattern.compile(
            "SELECT (.+) FROM user WHERE uid IN \\((SELECT uid2 FROM friend WHERE uid1 = )?(.+?)\\)(?: AND (\\w+) = (\\w+))?");
    private static int sLastId = 1000;

    private Graph() {
    }

    /** Keeps an object under its "id". */
    public static JSONObject add(JSONObject object) throws JSONException {
        objects.put(object.getString("id"), object);
        return object;
    }

    /** Adds ids to the connection name of the object id. */
    public static void connect(String id, String name, String... ids) {
        String key = id + "/" + name;
        if (!connections.containsKey(key)) {
            connections.put(key, new ArrayList<String>());
        }
        connections.get(key).addAll(Arrays.asList(ids));
    }

    /** The ids the connection name of the object id lists. */
    public static List<String> connection(String id, String name) {
        List<String> ids = connections.get(id + "/" + name);
        return ids == null ? Collections.<String>emptyList() : ids;
    }

    /** Answers one call made with the session's token. */
    public static Response call(Session session, String path, Bundle params, HttpMethod method) {
        try {
            if (session == null || !session.isOpened()) {
                return new Response(null, new FacebookRequestError("OAuthException", "An active access token must be used"));
            }
            String[] parts = path.replaceFirst("^/", "").split("/");
            if (parts[0].equals("me")) {
                parts[0] = session.mUserId;
            }
            if (method == HttpMethod.POST) {
                return new Response(post(session, parts[0], parts[1], params), null);
            }
            if (method == HttpMethod.DELETE) {
                objects.remove(parts[0]);
                for (List<String> ids : connections.values()) {
                    ids.remove(parts[0]);
                }
                return new Response(new JSONObject().put("success", true), null);
            }
            if (parts[0].equals("fql")) {
                return new Response(fql(session, params.getString("q")), null);
            }
            if (parts.length == 1) {
                JSONObject object = objects.get(parts[0]);
                if (object == null) {
                    throw new FacebookException("Unsupported get request: " + path);
                }
                String fields = params.getString("fields");
                JSONObject result = fields == null ? object : new JSONObject();
                for (String field : fields == null ? new String[0] : fields.split(",")) {
                    result.putOpt(field, object.opt(field));
                }
                return new Response(result, null);
            }
            JSONArray data = new JSONArray();
            for (String id : connection(parts[0], parts[1])) {
                if (parts.length == 2 || parts[2].equals(id)) {
                    data.put(objects.get(id));
                }
            }
            return new Response(new JSONObject().put("data", data), null);
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError("GraphMethodException", String.valueOf(e.getMessage())));
        }
    }

    private static JSONObject post(Session session, String id, String name, Bundle params) throws JSONException {
        JSONObject user = objects.get(session.mUserId);
        JSONObject object = new JSONObject().put("id", String.valueOf(++sLastId))
                .put("from", new JSONObject().put("id", session.mUserId).putOpt("name", user == null ? null : user.opt("name")));
        for (String key : params.keySet()) {
            object.putOpt(key, params.get(key));
        }
        connect(id, name, add(object).getString("id"));
        return new JSONObject().put("id", object.getString("id"));
    }

    /** Rows of the user table for the listed uids, or the friends of uid1, kept where "AND column = value" holds. */
    private static JSONObject fql(Session session, String query) throws JSONException {
        Matcher m = FQL_USERS.matcher(query);
        if (!m.matches()) {
            throw new FacebookException("Unsupported FQL: " + query);
        }
        String uids = m.group(3).equals("me()") ? session.mUserId : m.group(3);
        List<String> ids = m.group(2) != null ? connection(uids, "friends") : Arrays.asList(uids.split(","));
        JSONArray data = new JSONArray();
        for (String id : ids) {
            JSONObject user = objects.get(id.trim());
            if (user == null) {
                continue;
            }
            JSONObject row = new JSONObject();
            for (String column : m.group(1).split(",\\s*")) {
                row.put(column, column.equals("uid") ? user.get("id")
                        : column.equals("is_app_user") ? (user.optBoolean("installed") ? 1 : 0)
                        : column.equals("pic_square") ? user.getJSONObject("picture").getJSONObject("data").get("url")
                        : user.get(column));
            }
            if (m.group(4) == null || String.valueOf(row.get(m.group(4))).equals(m.group(5))) {
                data.put(row);
            }
        }
        return new JSONObject().put("data", data);
    }
}
