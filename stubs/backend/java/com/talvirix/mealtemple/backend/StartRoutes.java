// Stand-in backend (see BackendStub): the endpoints of the app's start route.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

class StartRoutes {

    static void add(BackendStub s) {
        // the country servers: each country's API has its own address (its own port); the whole list, and
        // whether the asked code is served, in words (the app has no translation table before a server)
        s.route("GET", "api/server", r -> {
            JsonArray servers = new JsonArray();
            for (JsonElement c : s.data.getAsJsonArray("countries")) {
                JsonObject server = c.getAsJsonObject().deepCopy();
                server.addProperty("server_url", s.url(server.get("code").getAsString()));
                servers.add(server);
            }
            BackendStub.Reply reply = ok(servers);
            if (s.country(r.q("code")) == null) {
                ((JsonObject) reply.body).addProperty("success", false);
                ((JsonObject) reply.body).add("message", s.data.getAsJsonObject("translations").getAsJsonObject("en").get("country_not_served"));
            }
            return reply;
        });
        // the translation table of a language
        s.route("GET", "api/v1/config/lang/app", r -> {
            JsonObject table = s.data.getAsJsonObject("translations").getAsJsonObject(r.q("langcode"));
            return table == null ? error(404, "language_not_found") : ok(table);
        });
        // a country's configuration
        s.route("GET", "api/v1/config", r -> {
            JsonObject config = s.data.getAsJsonObject("config").getAsJsonObject(r.q("country").toLowerCase());
            if (config == null) return error(404, "country_not_served");
            config = config.deepCopy();
            // logos are stored as paths on this server
            for (JsonElement service : config.getAsJsonArray("payment_service_list"))
                service.getAsJsonObject().addProperty("logo", s.url() + service.getAsJsonObject().get("logo").getAsString());
            return ok(config);
        });
        // a new token pair for a refresh token, which is used up
        s.route("POST", "api/v1/login/token", r -> {
            Integer id = s.refreshTokens.remove(r.b("refresh_token"));
            if (!"refresh_token".equals(r.b("grant_type")) || id == null
                    || !s.data.get("client_secret").getAsString().equals(r.b("client_secret")))
                return error(401, "invalid_refresh_token");
            return ok(s.issueTokens(s.userById(id)));
        });
        // push registration of a signed-in device
        s.route("POST", "api/v2/device_token", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            user.addProperty("device_token", r.b("device_token"));
            JsonObject data = new JsonObject();
            data.addProperty("topic", "customer_" + r.b("country_code").toLowerCase());
            return ok(data);
        });
    }
}
