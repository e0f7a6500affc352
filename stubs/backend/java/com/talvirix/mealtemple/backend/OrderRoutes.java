// Stand-in backend (see BackendStub): the endpoints of orders.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

class OrderRoutes {

    static void add(BackendStub s) {
        // the signed-in user's orders whose status is one of "statuses", newest first, a page of "size"
        s.route("GET", "api/v1/order", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            List<String> statuses = Arrays.asList(r.q("statuses").split(","));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("user_id").getAsInt() == user.get("id").getAsInt()
                        && statuses.contains(order.get("status").getAsString()))
                    found.add(order);
            }
            found.sort((a, b) -> b.get("date_order").getAsString().compareTo(a.get("date_order").getAsString()));
            int page = Integer.parseInt(r.q("page")), size = Integer.parseInt(r.q("size"));
            JsonObject paged = new JsonObject();
            paged.addProperty("current_page", page);
            paged.addProperty("per_page", size);
            paged.addProperty("total", found.size());
            paged.add("data", BackendStub.array(found.subList(Math.min(found.size(), (page - 1) * size),
                    Math.min(found.size(), page * size))));
            return ok(paged);
        });
        // one order of the user with its lines: food items, a ride's delivery status, e-shopping items
        BackendStub.Route detail = r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            int id = Integer.parseInt(r.path.substring(r.path.lastIndexOf('/') + 1));
            for (JsonElement e : s.data.getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("order_id").getAsInt() == id && order.get("user_id").getAsInt() == user.get("id").getAsInt())
                    return ok(order);
            }
            return error(404, "order_not_found");
        };
        s.route("GET", "api/v1/order/*", detail);
        s.route("GET", "api/v2/order/*", detail);
        // the root server's news: the headlines kept for a country
        s.route("GET", "api/v1/top-headlines", r -> {
            JsonElement articles = s.data.getAsJsonObject("news").get(r.q("country_code").toLowerCase());
            JsonObject news = new JsonObject();
            news.add("articles", articles == null ? new JsonArray() : articles);
            return ok(news);
        });
    }
}
