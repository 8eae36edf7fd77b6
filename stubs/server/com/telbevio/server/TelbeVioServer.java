/*
 * Stand-in for the back end of the TelbeVio offers SDK (com.telbevio.sdk), on this machine's loopback
 * only: holds in memory the offers, games, banners, flyers, filters, places and users a test or example
 * adds through its Java calls, and the devices, accounts, coupons, purchases and redemptions clients
 * send; it answers every route the SDK's requests use (POST /api/<route>, the /img and /qr images) from
 * that state alone, on a main and an alternate port, and keeps each request it received. start() points
 * the SDK at it (the telbevio.server and telbevio.ports properties) before the SDK's first use.
 */
package com.telbevio.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class TelbeVioServer implements HttpHandler {
    public static final List<String> ROUTES = Arrays.asList("authorize", "config", "points", "points/add",
            "money", "profile", "profile/update", "profile/avatar", "countries", "cities", "languages", "register",
            "login", "games", "game", "offers", "offers/popular", "offers/featured", "offer", "buy", "leaderboard",
            "rewards", "cupon", "banners", "flyer", "redeem", "user_info", "filters");
    private static final List<String> LOGIN = Arrays.asList(
            "profile", "profile/update", "profile/avatar", "buy", "rewards", "cupon");
    private static final Map<String, Comparator<Offer>> SORT = new LinkedHashMap<String, Comparator<Offer>>();

    static {
        SORT.put("sort_points", Comparator.comparingInt((Offer o) -> o.points));
        SORT.put("sort_discount", Comparator.comparingInt((Offer o) -> o.discount));
        SORT.put("sort_title", Comparator.comparing((Offer o) -> text(o.title), String.CASE_INSENSITIVE_ORDER));
    }

    /** An API request received: its route (as in "points/add") and its JSON body. */
    public static final class Request {
        public final String route;
        public final String body;

        Request(String route, String body) {
            this.route = route;
            this.body = body;
        }

        @Override
        public String toString() {
            return "POST /api/" + route + " " + body;
        }
    }

    /** What brands, types, categories, locations, countries, cities and languages have in common. */
    public static class Named {
        public final int id;
        public String name;

        Named(int id, String name) {
            this.id = id;
            this.name = name;
        }

        JSONObject json() throws JSONException {
            return new JSONObject().put("id", id).put("name", text(name));
        }
    }

    public static final class Brand extends Named {
        Brand(int id, String name) {
            super(id, name);
        }
    }

    public static final class Type extends Named {
        Type(int id, String name) {
            super(id, name);
        }
    }

    public static final class Category extends Named {
        Category(int id, String name) {
            super(id, name);
        }
    }

    public static final class Language extends Named {
        Language(int id, String name) {
            super(id, name);
        }
    }

    public static final class City extends Named {
        City(int id, String name) {
            super(id, name);
        }
    }

    public static final class Location extends Named {
        public int type;

        Location(int id, String name, int type) {
            super(id, name);
            this.type = type;
        }

        @Override
        JSONObject json() throws JSONException {
            return super.json().put("type", type);
        }
    }

    public static final class Country extends Named {
        public final List<City> cities = new ArrayList<City>();
        private final TelbeVioServer server;

        Country(int id, String name, TelbeVioServer server) {
            super(id, name);
            this.server = server;
        }

        public City addCity(String name) {
            synchronized (server) {
                City city = new City(++server.cityCount, name);
                cities.add(city);
                return city;
            }
        }
    }

    public static final class Offer {
        public final int id;
        public String title;
        public String description = "";
        public int points;
        public int discount;
        public double lastPrice;
        public double newPrice;
        public double price;
        public int stock = -1;
        public int bought;
        public int brandId = -1;
        public int typeId = -1;
        public int categoryId = -1;
        public List<Integer> locationIds = new ArrayList<Integer>();
        public boolean featured;
        public boolean hasPin;
        public List<String> conditions = new ArrayList<String>();
        public List<String> features = new ArrayList<String>();
        public int imageCount = 1;
        public String url;
        public String urlContext;
        public String secondaryUrl;
        public String secondaryUrlContext;
        public String valid = LocalDate.now(ZoneOffset.UTC).plusYears(1).toString();
        public boolean customImage;

        Offer(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public static final class Game {
        public final int id;
        public String title;
        public String version = "";
        public String developer = "";
        public String text = "";
        public int screenshotCount;
        /** The platforms' tags (store links); platform n (from 1) has image /img/platform/<game id>/n. */
        public final List<String> platforms = new ArrayList<String>();

        Game(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public Game addPlatform(String tag) {
            platforms.add(tag);
            return this;
        }
    }

    public static final class Banner {
        public final int id;
        public long start;
        public long end;
        public int offerId;
        public int gameId;

        Banner(int id, long start, long end, int offerId, int gameId) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.offerId = offerId;
            this.gameId = gameId;
        }
    }

    public static final class Flyer {
        public final int id;
        public String title;
        public String description;
        public boolean pushReward;

        Flyer(int id, String title, String description, boolean pushReward) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.pushReward = pushReward;
        }
    }

    /** An account: a device's anonymous one until registered (email set), or a user's. */
    public static final class Account {
        public final int id;
        public String email;
        public String nick;
        public String name;
        public String surname;
        public int sex = -1;
        public Long dob;
        public boolean notify;
        public int countryId = -1;
        public int cityId = -1;
        public int points;
        public int level;
        public byte[] avatar;
        public final List<Coupon> coupons = new ArrayList<Coupon>();
        private String password;

        Account(int id) {
            this.id = id;
        }
    }

    public static final class Coupon {
        public final int id;
        public final Offer offer;
        public final String code;
        public final String pin;

        Coupon(int id, Offer offer, String code, String pin) {
            this.id = id;
            this.offer = offer;
            this.code = code;
            this.pin = pin;
        }
    }

    public static final class Device {
        public final String deviceId;
        public final String appId;
        public String appVersion;
        public String token;
        public Account account;

        Device(String deviceId, String appId, Account account) {
            this.deviceId = deviceId;
            this.appId = appId;
            this.account = account;
        }
    }

    public static final class Money {
        public final String productId;
        public final double price;

        Money(String productId, double price) {
            this.productId = productId;
            this.price = price;
        }

        @Override
        public String toString() {
            return "money " + productId + " " + price;
        }
    }

    public static final class Redeem {
        public final int flyerId;
        public final String email;
        private final Account account;
        private final Device device;

        Redeem(int flyerId, String email, Account account, Device device) {
            this.flyerId = flyerId;
            this.email = email;
            this.account = account;
            this.device = device;
        }

        @Override
        public String toString() {
            return "redeem flyer " + flyerId + " for " + email;
        }
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static TelbeVioServer running;
    private final String host;
    private final int port;
    private final HttpServer alt;
    private volatile HttpServer main;
    private final Random random = new Random();
    private final List<Request> received = new CopyOnWriteArrayList<Request>();
    private final List<Brand> brands = new ArrayList<Brand>();
    private final List<Type> types = new ArrayList<Type>();
    private final List<Category> categories = new ArrayList<Category>();
    private final List<Location> locations = new ArrayList<Location>();
    private final List<Offer> offers = new ArrayList<Offer>();
    private final List<Game> games = new ArrayList<Game>();
    private final List<Banner> banners = new ArrayList<Banner>();
    private final List<Flyer> flyers = new ArrayList<Flyer>();
    private final List<Country> countries = new ArrayList<Country>();
    private final List<Language> languages = new ArrayList<Language>();
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final List<Device> devices = new ArrayList<Device>();
    private final List<Money> money = new ArrayList<Money>();
    private final List<Redeem> redeemed = new ArrayList<Redeem>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private int cityCount;

    private TelbeVioServer() throws IOException {
        alt = listen(0);
        main = listen(0);
        host = main.getAddress().getHostString();
        port = main.getAddress().getPort();
    }

    /**
     * The server of this run: started on two free loopback ports on first call, and telbevio.server
     * and telbevio.ports set to them (the SDK reads them once, so one server serves the whole run).
     */
    public static synchronized TelbeVioServer start() throws IOException {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            running = new TelbeVioServer();
            System.setProperty("telbevio.server", "http://" + running.host + "/");
            System.setProperty("telbevio.ports", running.port() + "," + running.altPort());
        }
        return running;
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
        return http;
    }

    public String url() {
        return "http://" + host + ":" + port + "/";
    }

    public int port() {
        return port;
    }

    public int altPort() {
        return alt.getAddress().getPort();
    }

    /** Closes the main port, so that clients have to fall back to the alternate one. */
    public void stopMainPort() {
        main.stop(0);
    }

    /** Opens the main port again, on the same number. */
    public void startMainPort() throws IOException {
        main = listen(port);
    }

    public synchronized void reset() {
        for (List<?> list : Arrays.<List<?>>asList(received, brands, types, categories, locations, offers, games,
                banners, flyers, countries, languages, accounts, coupons, devices, money, redeemed)) {
            list.clear();
        }
        sessions.clear();
        cityCount = 0;
    }

    public List<Request> received() {
        return received;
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

    public synchronized Brand addBrand(String name) {
        Brand brand = new Brand(brands.size() + 1, name);
        brands.add(brand);
        return brand;
    }

    public synchronized Type addType(String name) {
        Type type = new Type(types.size() + 1, name);
        types.add(type);
        return type;
    }

    public synchronized Category addCategory(String name) {
        Category category = new Category(categories.size() + 1, name);
        categories.add(category);
        return category;
    }

    public synchronized Location addLocation(String name, int type) {
        Location location = new Location(locations.size() + 1, name, type);
        locations.add(location);
        return location;
    }

    public synchronized Offer addOffer(String title) {
        Offer offer = new Offer(offers.size() + 1, title);
        offers.add(offer);
        return offer;
    }

    public synchronized Game addGame(String title) {
        Game game = new Game(games.size() + 1, title);
        games.add(game);
        return game;
    }

    public synchronized Banner addBanner(long start, long end, int offerId, int gameId) {
        Banner banner = new Banner(banners.size() + 1, start, end, offerId, gameId);
        banners.add(banner);
        return banner;
    }

    public synchronized Flyer addFlyer(String title, String description, boolean pushReward) {
        Flyer flyer = new Flyer(flyers.size() + 1, title, description, pushReward);
        flyers.add(flyer);
        return flyer;
    }

    public synchronized Country addCountry(String name) {
        Country country = new Country(countries.size() + 1, name, this);
        countries.add(country);
        return country;
    }

    public synchronized Language addLanguage(String name) {
        Language language = new Language(languages.size() + 1, name);
        languages.add(language);
        return language;
    }

    /** A registered account; a null password gets a generated one. */
    public synchronized Account addUser(String email, String password) {
        if (account(email) != null) {
            throw new IllegalArgumentException("email already registered: " + email);
        }
        Account account = newAccount();
        account.email = email;
        account.password = password != null ? password : password();
        return account;
    }

    public synchronized Account account(String email) {
        for (Account account : accounts) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public synchronized String passwordOf(String email) {
        Account account = account(email);
        return account == null ? null : account.password;
    }

    public synchronized List<Money> money() {
        return new ArrayList<Money>(money);
    }

    public synchronized List<Redeem> redeemed() {
        return new ArrayList<Redeem>(redeemed);
    }

    public synchronized List<Device> devices() {
        return new ArrayList<Device>(devices);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/api/")) {
                reply = api(path.substring(5), exchange.getRequestMethod(), body, base(exchange))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else {
                reply = png(image(path.split("/"), query(exchange.getRequestURI().getRawQuery())));
                type = "image/png";
            }
        } catch (Failure failure) {
            status = failure.status;
            reply = error(failure.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = error(e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private String base(HttpExchange exchange) {
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        boolean given = hostHeader != null && !hostHeader.isEmpty();
        return "http://" + (given ? hostHeader : host + ":" + exchange.getLocalAddress().getPort()) + "/";
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("error", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject api(String route, String method, String body, String base)
            throws Failure, JSONException {
        received.add(new Request(route, body));
        notifyAll();
        if (!ROUTES.contains(route)) {
            throw new Failure(404, "unknown route");
        }
        if (!"POST".equals(method)) {
            throw new Failure(405, "POST only");
        }
        JSONObject in;
        try {
            in = new JSONObject(body.trim().isEmpty() ? "{}" : body);
        } catch (JSONException e) {
            throw new Failure(400, "invalid json");
        }
        if (route.equals("authorize")) {
            return authorize(in);
        }
        Device device = null;
        for (Device known : devices) {
            if (known.token.equals(in.optString("device_token"))) {
                device = known;
            }
        }
        if (route.equals("config")) {
            return new JSONObject().put("authorized", device != null);
        }
        if (device == null) {
            throw new Failure(401, "device not authorized");
        }
        Account user = sessions.get(in.optString("auth_token"));
        if (user == null && LOGIN.contains(route)) {
            throw new Failure(401, "not logged in");
        }
        return answer(route, in, base, device, user != null ? user : device.account);
    }

    private JSONObject authorize(JSONObject in) throws Failure, JSONException {
        String appId = in.optString("app_id");
        if (appId.isEmpty()) {
            throw new Failure(400, "no application id");
        }
        String deviceId = in.optString("device_id");
        Device device = null;
        for (Device known : devices) {
            if (!deviceId.isEmpty() && deviceId.equals(known.deviceId) && appId.equals(known.appId)) {
                device = known;
            }
        }
        if (device == null) {
            device = new Device(deviceId.isEmpty() ? null : deviceId, appId, newAccount());
            devices.add(device);
        }
        device.appVersion = in.optString("app_version");
        device.token = UUID.randomUUID().toString();
        return new JSONObject().put("device_token", device.token);
    }

    private JSONObject answer(String route, JSONObject in, String base, Device device, Account account)
            throws Failure, JSONException {
        String small = size(in, "image");
        String big = size(in, "banner");
        switch (route) {
            case "points":
                return new JSONObject().put("points", account.points);
            case "points/add":
                account.points += in.optInt("points");
                account.level = in.optInt("level", account.level);
                return new JSONObject().put("points", account.points);
            case "money":
                money.add(new Money(in.optString("product_id"), in.optDouble("price", 0)));
                return new JSONObject();
            case "profile":
                return profile(account, base);
            case "profile/update":
                return updateProfile(account, in);
            case "profile/avatar":
                return avatar(account, in, base);
            case "countries":
                return new JSONObject().put("countries", json(countries));
            case "cities":
                Country country = find(countries, in.optInt("country_id"));
                if (country == null) {
                    throw new Failure(404, "no such country");
                }
                return new JSONObject().put("cities", json(country.cities));
            case "languages":
                return new JSONObject().put("languages", json(languages));
            case "register":
                return register(device, in);
            case "login":
                Account found = account(in.optString("email"));
                if (found == null || !found.password.equals(in.optString("password"))) {
                    throw new Failure(401, "wrong email or password");
                }
                return session(found);
            case "games":
                JSONArray gameList = new JSONArray();
                for (Game game : page(games, in)) {
                    gameList.put(new JSONObject().put("id", game.id).put("title", text(game.title))
                            .put("image", image(base, "game", game.id, 1, small)));
                }
                return new JSONObject().put("games", gameList);
            case "game":
                return game(in, base, big);
            case "offers":
                return summaries(page(filter(in), in), base, small);
            case "offers/popular":
                List<Offer> popular = new ArrayList<Offer>(offers);
                Collections.sort(popular, Comparator.comparingInt((Offer o) -> o.bought).reversed());
                return summaries(page(popular, in), base, small);
            case "offers/featured":
                List<Offer> featured = new ArrayList<Offer>();
                for (Offer offer : offers) {
                    if (offer.featured) {
                        featured.add(offer);
                    }
                }
                return summaries(page(featured, in), base, small);
            case "offer":
                return offer(in, base, big);
            case "buy":
                return buy(account, in);
            case "leaderboard":
                return leaderboard(in, base, small);
            case "rewards":
                List<Coupon> later = new ArrayList<Coupon>();
                for (Coupon coupon : account.coupons) {
                    if (coupon.id > in.optInt("last_id")) {
                        later.add(coupon);
                    }
                }
                JSONArray rewards = new JSONArray();
                for (Coupon coupon : head(later, in.optInt("limit"))) {
                    rewards.put(new JSONObject().put("id", coupon.id).put("title", text(coupon.offer.title))
                            .put("image", image(base, "cupon", coupon.id, 1, small))
                            .put("points", coupon.offer.points).put("valid", coupon.offer.valid));
                }
                return new JSONObject().put("rewards", rewards);
            case "cupon":
                return cupon(account, in, base, small, big);
            case "banners":
                List<Banner> shown = new ArrayList<Banner>();
                long now = System.currentTimeMillis();
                for (Banner banner : banners) {
                    if (banner.start <= now && now <= banner.end) {
                        shown.add(banner);
                    }
                }
                JSONArray current = new JSONArray();
                for (Banner banner : head(shown, in.optInt("count"))) {
                    current.put(new JSONObject().put("id", banner.id)
                            .put("image", image(base, "banner", banner.id, 1, small))
                            .put("offer_id", banner.offerId).put("game_id", banner.gameId));
                }
                return new JSONObject().put("banners", current);
            case "flyer":
                return flyer(device, account, base, small);
            case "redeem":
                Flyer flyer = find(flyers, in.optInt("flyer_id"));
                if (flyer == null) {
                    throw new Failure(404, "no such flyer");
                }
                String email = in.optString("email");
                if (email.indexOf('@') < 0) {
                    throw new Failure(400, "invalid email");
                }
                redeemed.add(new Redeem(flyer.id, email, account, device));
                return new JSONObject().put("redeemed", true);
            case "user_info":
                return new JSONObject().put("name", first(account.name, account.nick)).put("points", account.points);
            case "filters":
                JSONArray sort = new JSONArray();
                for (String key : SORT.keySet()) {
                    sort.put(new JSONObject().put("name_key", key));
                }
                return new JSONObject().put("brands", json(brands)).put("types", json(types))
                        .put("locations", json(locations)).put("categories", json(categories)).put("sort", sort);
            default:
                throw new Failure(404, "unknown route");
        }
    }

    private JSONObject profile(Account account, String base) throws JSONException {
        JSONObject profile = new JSONObject().put("nick", text(account.nick)).put("name", text(account.name))
                .put("surname", text(account.surname)).put("mail", text(account.email)).put("sex", account.sex)
                .put("notify", account.notify).put("country_id", account.countryId).put("city_id", account.cityId)
                .put("avatar", account.avatar == null ? "" : base + "img/avatar/" + account.id);
        if (account.dob != null) {
            profile.put("dob", account.dob.longValue());
        }
        return profile;
    }

    private JSONObject updateProfile(Account account, JSONObject in) throws Failure {
        Long dob = in.has("birth_date") ? date(in.optString("birth_date")) : account.dob;
        account.nick = in.optString("nick", account.nick);
        account.name = in.optString("name", account.name);
        account.surname = in.optString("surname", account.surname);
        account.countryId = in.optInt("country_id", account.countryId);
        account.cityId = in.optInt("city_id", account.cityId);
        account.sex = in.has("sex") ? sex(in.opt("sex")) : account.sex;
        account.notify = in.optBoolean("notify", account.notify);
        account.dob = dob;
        return new JSONObject();
    }

    private JSONObject avatar(Account account, JSONObject in, String base) throws Failure, JSONException {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(in.optString("image"));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                throw new Failure(400, "invalid image");
            }
            account.avatar = bytes;
        } catch (IllegalArgumentException | IOException e) {
            throw new Failure(400, "invalid image");
        }
        return new JSONObject().put("avatar", base + "img/avatar/" + account.id);
    }

    private JSONObject register(Device device, JSONObject in) throws Failure, JSONException {
        String email = in.optString("email");
        if (email.indexOf('@') < 0) {
            throw new Failure(400, "invalid email");
        }
        if (account(email) != null) {
            throw new Failure(409, "email already registered");
        }
        Long dob = in.has("birthday") ? date(in.optString("birthday")) : null;
        Account account = device.account;
        account.email = email;
        account.name = in.optString("first_name", null);
        account.surname = in.optString("last_name", null);
        account.nick = in.optString("nickname", null);
        account.sex = sex(in.opt("gender"));
        account.dob = dob;
        account.password = password();
        device.account = newAccount();
        return session(account);
    }

    private JSONObject game(JSONObject in, String base, String size) throws Failure, JSONException {
        Game game = find(games, in.optInt("id"));
        if (game == null) {
            throw new Failure(404, "no such game");
        }
        JSONArray screenshots = new JSONArray();
        for (int n = 1; n <= game.screenshotCount; n++) {
            screenshots.put(image(base, "screenshot", game.id, n, size));
        }
        JSONArray platforms = new JSONArray();
        for (int n = 1; n <= game.platforms.size(); n++) {
            platforms.put(new JSONObject().put("image", image(base, "platform", game.id, n, size))
                    .put("tag", text(game.platforms.get(n - 1))));
        }
        return new JSONObject().put("id", game.id).put("title", text(game.title)).put("version", text(game.version))
                .put("developer", text(game.developer)).put("text", text(game.text))
                .put("image", image(base, "game", game.id, 1, size)).put("screenshots", screenshots)
                .put("platforms", platforms);
    }

    private List<Offer> filter(JSONObject in) {
        JSONArray brandIds = in.optJSONArray("brand_ids");
        JSONArray typeIds = in.optJSONArray("type_ids");
        JSONObject location = in.optJSONObject("location");
        Location place = location == null ? null : find(locations, location.optInt("id"));
        List<Offer> list = new ArrayList<Offer>();
        for (Offer offer : offers) {
            if (contains(brandIds, offer.brandId) && contains(typeIds, offer.typeId)
                    && (location == null || place != null && place.type == location.optInt("type")
                            && offer.locationIds.contains(place.id))
                    && (!in.has("category_id") || offer.categoryId == in.optInt("category_id"))) {
                list.add(offer);
            }
        }
        JSONArray sort = in.optJSONArray("sort");
        for (int i = 0; sort != null && i < sort.length(); i++) {
            JSONObject option = sort.optJSONObject(i);
            Comparator<Offer> order = option == null ? null : SORT.get(option.optString("name_key"));
            if (order != null && option.optInt("direction") != 0) {
                Collections.sort(list, option.optInt("direction") == 1 ? order.reversed() : order);
                break;
            }
        }
        return list;
    }

    private static boolean contains(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i, Integer.MIN_VALUE) == id) {
                return true;
            }
        }
        return ids == null;
    }

    private static JSONObject summaries(List<Offer> list, String base, String size) throws JSONException {
        JSONArray array = new JSONArray();
        for (Offer offer : list) {
            array.put(summary(offer, base, size));
        }
        return new JSONObject().put("offers", array);
    }

    private static JSONObject summary(Offer offer, String base, String size) throws JSONException {
        return new JSONObject().put("id", offer.id).put("title", text(offer.title))
                .put("image", image(base, "offer", offer.id, 1, size)).put("points", offer.points)
                .put("discount", offer.discount).put("last_price", offer.lastPrice)
                .put("new_price", offer.newPrice).put("price", offer.price);
    }

    private JSONObject offer(JSONObject in, String base, String size) throws Failure, JSONException {
        Offer offer = find(offers, in.optInt("id"));
        if (offer == null) {
            throw new Failure(404, "no such offer");
        }
        JSONArray images = new JSONArray();
        for (int n = 1; n <= offer.imageCount; n++) {
            images.put(image(base, "offer", offer.id, n, size));
        }
        JSONObject full = summary(offer, base, size).put("description", text(offer.description))
                .put("images", images).put("conditions", new JSONArray(offer.conditions))
                .put("features", new JSONArray(offer.features)).put("bought", offer.bought)
                .put("stock", offer.stock).put("valid", offer.valid);
        String[][] links = {{"url", offer.url}, {"url_context", offer.urlContext},
                {"secondary_url", offer.secondaryUrl}, {"secondary_url_context", offer.secondaryUrlContext}};
        for (String[] link : links) {
            if (link[1] != null && !link[1].isEmpty()) {
                full.put(link[0], link[1]);
            }
        }
        return full;
    }

    private JSONObject buy(Account account, JSONObject in) throws Failure, JSONException {
        Offer offer = find(offers, in.optInt("id"));
        if (offer == null) {
            throw new Failure(404, "no such offer");
        }
        if (offer.stock == 0) {
            throw new Failure(410, "out of stock");
        }
        if (account.points < offer.points) {
            throw new Failure(402, "not enough points");
        }
        account.points -= offer.points;
        if (offer.stock > 0) {
            offer.stock--;
        }
        offer.bought++;
        String code;
        do {
            code = randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 8);
        } while (coupon(code) != null);
        Coupon coupon = new Coupon(coupons.size() + 1, offer, code, offer.hasPin ? randomText("0123456789", 4) : null);
        coupons.add(coupon);
        account.coupons.add(coupon);
        return new JSONObject().put("cupon_id", coupon.id).put("points", account.points);
    }

    private JSONObject leaderboard(JSONObject in, String base, String size) throws JSONException {
        List<Account> users = new ArrayList<Account>();
        for (Account account : accounts) {
            if (account.email != null) {
                users.add(account);
            }
        }
        Collections.sort(users, Comparator.comparingInt((Account a) -> a.points).reversed());
        JSONArray array = new JSONArray();
        for (Account user : head(users, in.optInt("count"))) {
            array.put(new JSONObject().put("rank", array.length() + 1)
                    .put("nick", first(user.nick, user.name, user.email.split("@")[0]))
                    .put("points", user.points)
                    .put("avatar", user.avatar != null ? base + "img/avatar/" + user.id + size
                            : image(base, "user", user.id, 1, size)));
        }
        return new JSONObject().put("users", array);
    }

    private JSONObject cupon(Account account, JSONObject in, String base, String small, String big)
            throws Failure, JSONException {
        Coupon coupon = null;
        for (Coupon own : account.coupons) {
            if (own.id == in.optInt("id")) {
                coupon = own;
            }
        }
        if (coupon == null) {
            throw new Failure(404, "no such cupon");
        }
        Offer offer = coupon.offer;
        JSONArray images = new JSONArray();
        for (int n = 1; n <= offer.imageCount; n++) {
            images.put(image(base, "cupon", coupon.id, n, big));
        }
        JSONObject reply = new JSONObject().put("id", coupon.id).put("title", text(offer.title))
                .put("information", text(offer.description)).put("points", offer.points).put("valid", offer.valid)
                .put("images", images).put("discount", offer.discount).put("last_price", offer.lastPrice)
                .put("new_price", offer.newPrice).put("price", offer.price).put("code", coupon.code)
                .put("pin", coupon.pin).put("qr_url", base + "qr/" + coupon.code + small);
        if (offer.customImage) {
            reply.put("custom_image", image(base, "custom", coupon.id, 1, small));
        }
        return reply;
    }

    private JSONObject flyer(Device device, Account account, String base, String size)
            throws Failure, JSONException {
        search:
        for (Flyer flyer : flyers) {
            for (Redeem redeem : redeemed) {
                if (redeem.flyerId == flyer.id && (redeem.account == account || redeem.device == device)) {
                    continue search;
                }
            }
            return new JSONObject().put("id", flyer.id).put("title", text(flyer.title))
                    .put("description", text(flyer.description)).put("image", image(base, "flyer", flyer.id, 1, size))
                    .put("push_reward", flyer.pushReward);
        }
        throw new Failure(404, "no flyer");
    }

    private BufferedImage image(String[] path, Map<String, String> query) throws Failure, IOException {
        if (path.length == 3 && path[1].equals("qr")) {
            synchronized (this) {
                if (coupon(path[2]) == null) {
                    throw new Failure(404, "no such code");
                }
            }
            return qr(path[2], dimension(query, "w", 200), dimension(query, "h", 200));
        }
        if (path.length == 4 && path[1].equals("img") && path[2].equals("avatar")) {
            byte[] avatar;
            synchronized (this) {
                Account account = find(accounts, number(path[3]));
                avatar = account == null ? null : account.avatar;
            }
            BufferedImage image = avatar == null ? null : ImageIO.read(new ByteArrayInputStream(avatar));
            if (image == null) {
                throw new Failure(404, "no avatar");
            }
            int w = dimension(query, "w", 0);
            int h = dimension(query, "h", 0);
            return w > 0 && h > 0 ? scaled(image, w, h) : image;
        }
        if (path.length != 5 || !path[1].equals("img")) {
            throw new Failure(404, "unknown route");
        }
        int id = number(path[3]);
        int n = number(path[4]);
        synchronized (this) {
            if (n < 1 || n > imageCount(path[2], id)) {
                throw new Failure(404, "no such image");
            }
        }
        BufferedImage image = canvas(dimension(query, "w", 100), dimension(query, "h", 100));
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color((path[2] + "/" + id + "/" + n).hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        return image;
    }

    /** How many images of that kind the thing with that id has. */
    private int imageCount(String kind, int id) {
        Offer offer = find(offers, id);
        Game game = find(games, id);
        Coupon coupon = find(coupons, id);
        switch (kind) {
            case "offer":
                return offer == null ? 0 : offer.imageCount;
            case "game":
                return game == null ? 0 : 1;
            case "screenshot":
                return game == null ? 0 : game.screenshotCount;
            case "platform":
                return game == null ? 0 : game.platforms.size();
            case "banner":
                return find(banners, id) == null ? 0 : 1;
            case "flyer":
                return find(flyers, id) == null ? 0 : 1;
            case "cupon":
                return coupon == null ? 0 : coupon.offer.imageCount;
            case "custom":
                return coupon != null && coupon.offer.customImage ? 1 : 0;
            case "user":
                return find(accounts, id) == null ? 0 : 1;
            default:
                return 0;
        }
    }

    private static BufferedImage qr(String code, int w, int h) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, w, h);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        BufferedImage image = canvas(matrix.getWidth(), matrix.getHeight());
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return image.getWidth() == w && image.getHeight() == h ? image : scaled(image, w, h);
    }

    private static BufferedImage canvas(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    private static BufferedImage scaled(Image source, int w, int h) {
        BufferedImage image = canvas(w, h);
        Graphics2D graphics = image.createGraphics();
        graphics.drawImage(source, 0, 0, w, h, null);
        graphics.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return values;
    }

    private static int dimension(Map<String, String> query, String name, int absent) throws Failure {
        if (!query.containsKey(name)) {
            return absent;
        }
        int value;
        try {
            value = Integer.parseInt(query.get(name));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1 || value > 4096) {
            throw new Failure(400, "invalid image size");
        }
        return value;
    }

    private static int number(String text) throws Failure {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Failure(404, "no such image");
        }
    }

    private static String image(String base, String kind, int id, int n, String size) {
        return base + "img/" + kind + "/" + id + "/" + n + size;
    }

    /** "?w=<w>&h=<h>" from the body's <prefix>_width and <prefix>_height, or "" when either is missing. */
    private static String size(JSONObject in, String prefix) {
        int w = in.optInt(prefix + "_width");
        int h = in.optInt(prefix + "_height");
        return w > 0 && h > 0 ? "?w=" + w + "&h=" + h : "";
    }

    /** The page [offset, offset + limit) of a list; all from offset on when limit is absent or <= 0. */
    private static <T> List<T> page(List<T> list, JSONObject in) {
        return head(list.subList(Math.min(Math.max(0, in.optInt("offset")), list.size()), list.size()),
                in.optInt("limit"));
    }

    /** The first count of a list; all of it when count is absent or <= 0. */
    private static <T> List<T> head(List<T> list, int count) {
        return count > 0 && count < list.size() ? list.subList(0, count) : list;
    }

    private static <T> T find(List<T> list, int id) {
        return id >= 1 && id <= list.size() ? list.get(id - 1) : null;
    }

    private static JSONArray json(List<? extends Named> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Named named : list) {
            array.put(named.json());
        }
        return array;
    }

    private Coupon coupon(String code) {
        for (Coupon coupon : coupons) {
            if (coupon.code.equals(code)) {
                return coupon;
            }
        }
        return null;
    }

    private Account newAccount() {
        Account account = new Account(accounts.size() + 1);
        accounts.add(account);
        return account;
    }

    private JSONObject session(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return new JSONObject().put("auth_token", token).put("user_id", account.id);
    }

    private String password() {
        return randomText("abcdefghijkmnpqrstuvwxyz23456789", 10);
    }

    private String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    /** 1 for male, 0 for female, -1 otherwise; numbers as they are. */
    private static int sex(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return "male".equals(value) ? 1 : "female".equals(value) ? 0 : -1;
    }

    /** Millis of "yyyy-MM-dd" at 00:00 in the JVM's default zone (the device's); null for "". */
    private static Long date(String value) throws Failure {
        try {
            return value.isEmpty() ? null
                    : LocalDate.parse(value).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new Failure(400, "invalid date");
        }
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static String text(String value) {
        return value == null ? "" : value;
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
