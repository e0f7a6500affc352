// Stand-in for the app's REST backend, which can't be had here: plain HTTP servers on 127.0.0.1
// (the root server, and each country's server on its own port) that keep their state in memory,
// seeded from stubs/backend/data.json, and compute each answer from the request and that state.
// Outside services (SMS, payment gateways, push) only record what they get.
package com.talvirix.mealtemple.backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {

    /** One request as the server saw it. */
    public static class Request {
        public final String method, path, country, token;
        public final Map<String, String> query;
        public final JsonObject body;

        Request(String method, String path, String country, String token, Map<String, String> query, JsonObject body) {
            this.method = method; this.path = path; this.country = country; this.token = token;
            this.query = query; this.body = body;
        }

        public String q(String key) {
            return query.getOrDefault(key, "");
        }

        public String b(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    /** An answer: HTTP status and JSON body, or a file's bytes and type. */
    public static class Reply {
        final int status;
        final JsonElement body;
        byte[] file;
        String type;

        Reply(int status, JsonElement body) {
            this.status = status; this.body = body;
        }
    }

    interface Route {
        Reply handle(Request r);
    }

    private final HttpServer server;
    /** Each country's server, on its own port: its code → the server. */
    private final Map<String, HttpServer> countryServers = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<>());
    /** Every request served, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** The state: the seed data, changed by the requests. */
    public JsonObject data;
    /** access token → user id, refresh token → user id. */
    final Map<String, Integer> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();

    private BackendStub() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> serve(ex, null));
        for (JsonElement c : data.getAsJsonArray("countries")) {
            String code = c.getAsJsonObject().get("code").getAsString();
            HttpServer country = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            country.createContext("/", ex -> serve(ex, code));
            countryServers.put(code, country);
        }
        StartRoutes.add(this);
        SignInRoutes.add(this);
        WalletRoutes.add(this);
        FoodRoutes.add(this);
        OrderRoutes.add(this);
        RideRoutes.add(this);
        ProfileRoutes.add(this);
        AdsRoutes.add(this);
        ShopRoutes.add(this);
        HomeRoutes.add(this);
        server.start();
        countryServers.values().forEach(HttpServer::start);
    }

    /** Starts the servers, seeded from data.json, on free ports. */
    public static BackendStub start() throws IOException {
        return new BackendStub();
    }

    /** Back to the seed data, with nothing recorded. */
    public synchronized void reset() throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        requests.clear();
        failures.clear();
        accessTokens.clear();
        refreshTokens.clear();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The address of a country's server. */
    public String url(String country) {
        return "http://127.0.0.1:" + countryServers.get(country).getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        countryServers.values().forEach(c -> c.stop(0));
    }

    /** The next request to "METHOD path" answers with this HTTP error (a test's own call). */
    public void failNext(String route, int status) {
        failures.put(route, status);
    }

    public List<Request> requests(String method, String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests)
                if (r.method.equals(method) && r.path.equals(path)) found.add(r);
        }
        return found;
    }

    void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    // ---- answers -------------------------------------------------------------------------

    static Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return new Reply(200, o);
    }

    static Reply file(byte[] bytes, String type) {
        Reply r = new Reply(200, null);
        r.file = bytes;
        r.type = type;
        return r;
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return new Reply(status, o);
    }

    JsonObject country(String code) {
        for (JsonElement c : data.getAsJsonArray("countries"))
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return c.getAsJsonObject();
        return null;
    }

    /** The signed-in user of a request, or null. */
    JsonObject user(Request r) {
        Integer id = r.token == null ? null : accessTokens.get(r.token);
        return id == null ? null : userById(id);
    }

    public JsonObject userById(int id) {
        for (JsonElement u : data.getAsJsonArray("users"))
            if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
        return null;
    }

    /** A user's wallets on a country server: its own list and the wallet servers' (live objects). */
    public JsonArray walletsOf(JsonObject user, String country) {
        JsonArray list = new JsonArray();
        if (user.has("wallets_list")) user.getAsJsonArray("wallets_list").forEach(list::add);
        for (JsonElement w : data.getAsJsonArray("wallets"))
            if (w.getAsJsonObject().get("user_id").equals(user.get("id")) && w.getAsJsonObject().get("country").getAsString().equals(country))
                list.add(w);
        return list;
    }

    /** Issues a new token pair for a user: { access_token, refresh_token, user }. */
    public JsonObject issueTokens(JsonObject user) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        int id = user.get("id").getAsInt();
        accessTokens.put(access, id);
        refreshTokens.put(refresh, id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        o.add("user", shown);
        return o;
    }

    // ---- HTTP ----------------------------------------------------------------------------

    /** Serves a request to the root server (country null) or to a country's server. */
    private void serve(HttpExchange ex, String country) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            Request r = new Request(ex.getRequestMethod(), path, country, token,
                    parse(ex.getRequestURI().getRawQuery()), body(ex));
            requests.add(r);
            String key = r.method + " " + r.path;
            Integer failure = failures.remove(key);
            Route route = routes.get(key);
            if (route == null)  // "GET a/b/*" serves a/b/<id>
                route = routes.get(key.substring(0, key.lastIndexOf('/') + 1) + "*");
            if (route == null) route = routes.get(key.replaceAll("/-?\\d+(?=/|$)", "/{id}"));   // e.g. "GET api/v1/order/{id}"
            if (failure != null) reply = error(failure, "server_error");
            else if (route == null) reply = error(404, "not_found");
            else synchronized (this) { reply = route.handle(r); }
        } catch (RuntimeException e) {
            reply = error(400, "bad_request");
        }
        byte[] out = reply.file != null ? reply.file : new GsonBuilder().serializeNulls().create().toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.file != null ? reply.type : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = new JsonObject();
        if (type.startsWith("application/json") && !text.isEmpty()) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) body = e.getAsJsonObject();
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(text).forEach(body::addProperty);
        } else if (type.startsWith("multipart/form-data")) {
            // each part by its name: a text part's value, a file part's file name
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end), value = part.substring(end + 4).replaceAll("\r\n$", "");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head),
                        file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) body.addProperty(name.group(1), file.find() ? file.group(1) : value);
            }
        }
        return body;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static JsonArray array(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** Seed items in the language asked (lang_code): a field's text in that language where the seed has it beside (e.g. "name_fr"). */
    static JsonElement inLanguage(JsonElement items, String lang) {
        if (items.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : items.getAsJsonArray()) a.add(inLanguage(e, lang));
            return a;
        }
        if (!items.isJsonObject()) return items;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : items.getAsJsonObject().entrySet()) {
            JsonElement text = items.getAsJsonObject().get(e.getKey() + "_" + lang);
            o.add(e.getKey(), text != null ? text : inLanguage(e.getValue(), lang));
        }
        return o;
    }
}
