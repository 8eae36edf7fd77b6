/*
 * Holds a game parsed from a JSON object. Only id and title are required; version, text, image and
 * screenshots stay as the JSON gives them, null for most when absent, as in list rows.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game; a list row carries only the id, title and image.
 */
public final class Game implements Serializable {

    private final int id;
    private final String title;
    private final String imageUrl;
    private final String version;
    private final Developer developer;
    private final String text;
    private final List<String> screenshots;
    private final List<Platform> platforms = new ArrayList<Platform>();

    Game(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when id or title is missing, so no Game is
        // built then.
        id = json.getInt("id");
        title = json.getString("title");
        imageUrl = json.optString("image", null);
        version = json.optString("version", null);
        // A Developer object is always made, with a null name when the JSON has no developer.
        developer = new Developer(json.optString("developer", null));
        text = json.optString("text", null);
        screenshots = Request.strings(json, "screenshots");
        JSONArray array = json.optJSONArray("platforms");
        // A missing platforms array leaves the list empty rather than null; the null check sits in
        // the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            platforms.add(new Platform(array.getJSONObject(i)));
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVersion() {
        return version;
    }

    public Developer getDeveloper() {
        return developer;
    }

    public String getText() {
        return text;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    /**
     * Returns the game's own list, so changes made through it change this game.
     */
    public List<Platform> getPlatforms() {
        return platforms;
    }
}
